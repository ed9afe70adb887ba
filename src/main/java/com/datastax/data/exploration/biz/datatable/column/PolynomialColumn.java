/*
 * A nominal column that differs from BinomialColumn only by its POLYNOMIAL type tag.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

/**
 * 多项式
 */
public class PolynomialColumn extends NomialColumn {

    public PolynomialColumn(String columnName) {
        super(columnName, DataType.POLYNOMIAL);
    }
}
