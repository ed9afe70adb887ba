/*
 * Builds stacked bar chart data: rows are split by the group column, then within each group by the
 * stack column, and each stack cell gets one number. aggSubList does the two-level split into
 * MathStat objects. operator evaluates the chosen function on each of them and puts the results
 * into one StackedBarChartValue per group.
 */
package com.datastax.data.exploration.biz.stat;

import com.datastax.data.exploration.biz.datatable.DataRow;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.NumberColumn;
import com.datastax.data.exploration.biz.datatable.column.math.Function;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.dto.dataChart.stackedBar.StackedBarChartValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackedBar {

    public static List<StackedBarChartValue>  operator(String id, String group, String stack, String val, String func) {
        DataTable table = File2DataTable.exactTable(id);
        Map<String, Map<String, MathStat>> mapSub = aggSubList(table, group, stack, val);
        Function function = Function.getFunction(func);
        List<StackedBarChartValue> listStackBarValue = new ArrayList<>();
        mapSub.forEach((k, v) -> {
            StackedBarChartValue stackedBarValue =  new StackedBarChartValue(k);
            v.forEach((ksub, vsub) -> {
                // Stays 0 when the stat is count-only and the function is not COUNT, so such stack
                // cells show 0 rather than being left out.
                double value = 0;
                if (vsub.typeIsNumber()) {
                    value = vsub.calculate(function);
                } else if (Function.COUNT.equals(function)) {
                    value = vsub.calculate(function);
                }
                stackedBarValue.put(ksub,  value);
            });
            listStackBarValue.add(stackedBarValue);
        });
        return  listStackBarValue;
    }

    private static Map<String, Map<String, MathStat>> aggSubList(DataTable table, String group, String stack, String val) {
        Map<String, Map<String, MathStat>> mapSub = new HashMap<>();
        table.getRows().aggList(group).forEach((k, v) -> {
                    Map<String, MathStat> mapMath =  new HashMap<>();
                    // With a value column, each stack cell collects that column's values; with
                    // NONE it only counts rows.
                    if (!"NONE".equals(val)) {
                        Map<Object, List<Object>> map = new HashMap<>();
                        for (DataRow row : v) {
                            Object key = row.getValue(stack);
                            Object item = row.getValue(val);
                            // Rows missing either the stack key or the value are skipped, so they
                            // count toward no cell.
                            if (null == key || null == item) {
                                continue;
                            }
                            List<Object> list = map.get(key);
                            if (null == list) {
                                list =  new ArrayList<>();
                                map.put(key,  list);
                            }
                           list.add(item);
                        }
                        map.forEach((ksub, vsub) -> {
                            // A NumberColumn keeps the values for real statistics; any other
                            // column reduces the cell to its value count, e.g. three text values
                            // give MathStat(3).
                            if (table.getColumns().getColumn(val) instanceof NumberColumn) {
                                // Stack keys are cast to String here, so the stack column's values
                                // must be String objects or a ClassCastException follows.
                                mapMath.put((String) ksub, new MathStat<>(vsub.toArray(new Number[] {})));
                            } else {
                                mapMath.put((String) ksub, new MathStat<>(vsub.size()));
                            }
                        });
                    } else {
                        Map<Object, Integer> map = new HashMap<>();
                        for (DataRow row : v) {
                            Object key = row.getValue(stack);
                            // Rows with no stack key are skipped and the rest are tallied per key,
                            // e.g. stack values x, x, y give {x=2, y=1}.
                            if (null == key) {
                                continue;
                            }
                            Integer count = map.get(key);
                            if (null == count) {
                                count = 0;
                            }
                            count++;
                            map.put(key, count);
                        }
                        map.forEach((ksub, vsub) -> {
                            mapMath.put((String) ksub, new MathStat<>(vsub.intValue()));
                        });
                    }
                    mapSub.put((String) k, mapMath);
                }
        );
        return mapSub;
    }

}
