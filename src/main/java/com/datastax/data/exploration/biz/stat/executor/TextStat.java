/*
 * Text columns report only the common name, type and missing count; statOther adds nothing.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.TextColumn;

class TextStat extends StatExecutor<TextColumn> {

    TextStat(TextColumn column) {
        super(column);
    }

    @Override
    void statOther() {

    }
}
