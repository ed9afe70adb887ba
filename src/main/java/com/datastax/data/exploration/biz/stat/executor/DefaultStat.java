/*
 * Fallback for other column types; reports only name, type and missing count.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;

class DefaultStat extends StatExecutor<DataColumn> {

    DefaultStat(DataColumn column) {
        super(column);
    }

    @Override
    void statOther() {

    }
}
