/*
 * Scans every column of a table for data problems and returns them as a JSON array of ErrorData
 * entries. Each column can add up to three entries, in this order: one for null values, one for
 * recorded type errors, and one when a binomial column has more than 2 distinct values or a
 * polynomial column has more than 10. A column with none of these issues adds nothing, so a clean
 * table yields an empty array.
 */
package com.datastax.data.exploration.biz.report.detector.error;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.BinomialColumn;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.datatable.column.DateColumn;
import com.datastax.data.exploration.biz.datatable.column.PolynomialColumn;
import com.datastax.data.exploration.biz.report.detector.AbstractDetector;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErrorDataDetector extends AbstractDetector {

    @Override
    public String detect(DataTable table) {

        List<ErrorData> errors = new ArrayList<>();

        for (DataColumn column : table.getColumns()) {

            int dataNullSize = column.dataNullSize();
            if (dataNullSize > 0) {
                errors.add(
                        new ErrorData(column.getColumnName(),
                                column.getType().getName(),
                                "存在空值",
                                dataNullSize)
                );
            }

            // The set removes repeated messages from the description, but the count keeps every
            // occurrence. For example, messages a, a, b give the joined text "a,b" (in set order)
            // and a count of 3.
            List<String> typeErrors = column.getError(DateColumn.ERROR_TYPE);
            if (typeErrors != null && typeErrors.size() > 0) {

                Set<String> set = new HashSet<>();
                set.addAll(typeErrors);

                errors.add(
                        new ErrorData(
                                column.getColumnName(),
                                column.getType().getName(),
                                Joiner.on(",").join(set),
                                typeErrors.size()
                        )
                );
            }

            // The description lists value->count pairs joined by ';', for example
            // "Y->5;N->3;?->1". The count here is the number of distinct values, not the number of
            // rows.
            if (column instanceof BinomialColumn) {

                Map<String, Long> agg = ((BinomialColumn) column).aggCount();
                if (agg != null && agg.size() > 2) {
                    errors.add(
                            new ErrorData(
                                    column.getColumnName(),
                                    column.getType().getName(),
                                    Joiner.on(";").withKeyValueSeparator("->").join(agg),
                                    agg.size()
                            )
                    );
                }

            } else if (column instanceof PolynomialColumn) {

                Map<String, Long> agg = ((PolynomialColumn) column).aggCount();
                if (agg != null && agg.size() > 10) {
                    errors.add(
                            new ErrorData(
                                    column.getColumnName(),
                                    column.getType().getName(),
                                    Joiner.on(";").withKeyValueSeparator("->").join(agg),
                                    agg.size()
                            )
                    );
                }
            }
        }
        return JSONObject.toJSONString(errors);
    }
}
