/*
 * A numeric column that parses cells with Integer.valueOf and caches a MathStat over the non-null
 * values, cleared by flush after each write.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;

public class IntegerColumn extends NumberColumn<Integer> {
    private MathStat<Integer> stat = null;
    public IntegerColumn(String columnName) {
        super(columnName, DataType.INT);
    }

    @Override
    Integer transferValue(String str) {
        try {
            // Untrimmed text such as " 42", decimals such as 3.0 and numbers beyond the int range
            // fail and become type errors.
            return Integer.valueOf(str);
        }
        catch (Exception e) {
            addError(DataColumn.ERROR_TYPE,str);
        }
        return null;
    }

    @Override
    void flush() {
        stat = null;
    }

    public MathStat<Integer> getStat() {
        if (stat == null)
            stat = new MathStat<Integer>(getNotNullValues().toArray(new Integer[0]));
        return stat;
    }
}
