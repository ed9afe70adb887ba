/*
 * A numeric column that parses cells with new BigDecimal(str) and caches a MathStat over the
 * non-null values.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;

import java.math.BigDecimal;

public class DecimalColumn extends NumberColumn<BigDecimal> {
    private MathStat<BigDecimal> stat = null;

    public DecimalColumn(String columnName) {
        super(columnName, DataType.DECIMAL);
    }

    @Override
    BigDecimal transferValue(String str) {
        try {
            // The string is not trimmed here, so " 1.5" fails and is recorded as a type error.
            return new BigDecimal(str);
        }
        catch (Exception e) {
            addError(DataColumn.ERROR_TYPE,str);
        }
        return null;
    }

    @Override
    void flush() {
        // Clearing the cache on every write makes the next getStat rebuild it from the current
        // values.
        stat = null;
    }

    public MathStat<BigDecimal> getStat() {
        if (stat == null)
            stat = new MathStat<BigDecimal>(getNotNullValues().toArray(new BigDecimal[0]));
        return stat;
    }
}
