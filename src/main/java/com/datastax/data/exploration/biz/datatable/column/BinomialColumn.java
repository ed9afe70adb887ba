/*
 * A nominal column that differs from PolynomialColumn only by its BINOMIAL type tag.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

/**
 * 二项式
 */
public class BinomialColumn extends NomialColumn {

    public BinomialColumn(String columnName) {
        super(columnName, DataType.BINOMIAL);
    }
}
