/*
 * Builds Pareto chart rows for one grouping column of a loaded table. sortGroup pairs each group
 * with a count and sorts the pairs by count, largest first. The count is the group's row count,
 * or, when valSub is not NONE, how often valSub occurs in column val within that group. operator
 * walks the sorted pairs keeping running totals, so each row carries its own bar values and the
 * cumulative line values up to that group.
 */
package com.datastax.data.exploration.biz.stat;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.NomialColumn;
import com.datastax.data.exploration.common.File2DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.javatuples.Pair;

public class Pareto {


    /**
     * 帕累托排序
     */
    public static List<JSONObject> operator(String id, String group, String val, String valSub) {
        DataTable table = File2DataTable.exactTable(id);
        // Pairs arrive largest first, so the running totals rise fastest at the start; e.g. counts
        // 5, 3, 2 give lineVal totals 5, 8, 10.
        List<Pair<Long, String>> pairs = sortGroup(table, group, val, valSub);
        long lineGrpCount = 0;
        long lineGrpSubCount = 0;
        List<JSONObject> list = new ArrayList<>();
        for (Pair<Long, String> pair : pairs) {
            JSONObject json = new JSONObject();
            long count = pair.getValue0();
            if ("NONE".equals(valSub)) {  //如果选项为NONE ,则统计每个分组的count
                lineGrpCount += count;
                // -1 fills the first slot because without valSub there is no sub count to report.
                json.put("barVal", new long[]{-1, count});
                json.put("lineVal", new long[]{-1, lineGrpCount});
            } else {  //否则统计每个分组 选项为val的count以及每个分组的总count
                // The group's full row count from the column aggregation is added to lineGrpCount,
                // so the line tracks both the sub count and the total.
                long barGrpCount = ((NomialColumn) table.getColumns().getColumn(group)).aggCount().get(pair.getValue1());
                lineGrpSubCount += count;
                lineGrpCount += barGrpCount;
                json.put("barVal", new long[]{count, barGrpCount});
                json.put("lineVal", new long[]{lineGrpSubCount, lineGrpCount});
            }
            json.put("group", pair.getValue1());
            list.add(json);
        }
        return list;
    }

    //按照指定值排序
    private static List<Pair<Long, String>> sortGroup(DataTable table, String group, String val, String valSub) {
        List<Pair<Long, String>> pairs = new ArrayList<>();
        if ("NONE".equals(valSub)) { //如果选项valSub为NONE ，则使用每个分组自身的个数来计算相关值
            Map<String, Long> aggCount = ((NomialColumn) table.getColumns().getColumn(group)).aggCount();
            aggCount.forEach((k, v) -> {
                pairs.add(new Pair<>(v, k));
            });
        } else { //否则按照指定值出现的次数来计算相关值
            Map<String, Long> aggCount = aggSubCount(table, group, val, valSub);
            aggCount.forEach((k, v) -> {
                // Groups in which valSub never occurs get null from aggSubCount and are dropped,
                // so they get no Pareto row.
                if (null != v) {
                    pairs.add(new Pair<>(v, k));
                }
            });
        }
        // Sorted by count, largest first; equal counts keep whatever order the hash map iteration
        // gave them.
        return pairs.stream().sorted((p1, p2) -> p2.getValue0().compareTo(p1.getValue0())).collect(Collectors.toList());
    }

    //计算指定value在每个分组中的个数count
    private static Map<String, Long> aggSubCount(DataTable table, String group, String val, String valueSub) {
        Map<String, Long> map = new HashMap<>();
        table.getRows().aggList(group).forEach((k, v) -> {
            List<Object> list = v.parallelStream().map(row -> row.getValue(val)).collect(Collectors.toList());
            // Row values are grouped by equals(), so valueSub matches only values equal to the
            // string itself; empty cells match nothing and are left out.
            map.put((String) k, list.parallelStream().filter(Objects::nonNull).collect(Collectors.groupingBy(s -> s, Collectors.counting())).get(valueSub));
        });
        return map;
    }


}
