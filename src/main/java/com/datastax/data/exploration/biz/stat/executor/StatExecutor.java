/*
 * Per-column statistics base: stat() fills the name, type and missing count, then calls
 * statOther() for the type-specific fields.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.stat.StatInfo;

public abstract class StatExecutor<C extends DataColumn> {

    /**
     * One report per executor; repeated stat() calls refill and return the same object.
     */
    StatInfo info = new StatInfo();
    C column;

    StatExecutor(C column) {
        this.column = column;
    }

    public StatInfo stat() {
        info.setName(this.column.getColumnName());
        info.setType(this.column.getType().getName());
        info.setMissing(this.column.valueNullSize());
        statOther();
        return info;
    }

    abstract void statOther();

}
