/*
 * Builds the cells of a crosstab between two nominal columns: the group column gives the rows and
 * the stack column gives the columns. getCount tallies the counts for each group and stack value
 * together with each row's total, and getCountTotals derives the column totals and the grand total
 * from those counts. getContentModule and getTotalModule turn these into count, expected,
 * percentage and residual rows labelled by getFuncs, and getChiSquare tests the same counts.
 * Numbers are rounded to one decimal by setCale, and percentages become strings ending in "%".
 */
package com.datastax.data.exploration.biz.stat;

import com.datastax.data.exploration.biz.chiSquare.ChiSquare;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.NomialColumn;
import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.dto.dataChart.stackedBar.Crosstab;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.javatuples.Pair;

/**
 * 交叉表统计工具类
 *
 */
public class Cross {

    /**
     * Selects which derived row rowCal computes; getFuncs fixes the order in which the rows
     * appear.
     */
    public enum Func {

        /**
         * 计数
         */
        COUNT,

        /**
         * 期望计数
         */
        EXPECT,

        /**
         * 行百分比
         */
        PERCENT_ROW,

        /**
         * 列百分比
         */
        PERCENT_COLUMN,

        /**
         * 总体百分比
         */
        PERCENT_TOTAL,

        /**
         * 残差
         */
        RESIDUAL_UN
    }

    /**
     * Returns six strings: exact count, its share, error count, its share, their sum, and a fixed
     * "100.0%". For example, 90 exact rows and 10 error rows give "90", "90.0%", "10", "10.0%",
     * "100", "100.0%". With both counts at 0, the division yields NaN and setCale throws
     * NumberFormatException.
     */
    public static String[] getSummary(String id) {

        String[] summary = new String[6];

        long exactCount = DataOperator.readExactData(id).size();
        long errorCount = DataOperator.readErrorData(id).size();

        summary[0] = String.valueOf(exactCount);
        // setCale returns a BigDecimal, so the text uses its toString; a share of 90 becomes
        // "90.0%".
        summary[1] = setCale(((double) exactCount /(exactCount + errorCount)) * 100) + "%";
        summary[2] = String.valueOf(errorCount);
        summary[3] = setCale(((double) errorCount /(exactCount + errorCount)) * 100)+"%";
        summary[4] = String.valueOf((exactCount + errorCount));
        summary[5] = "100.0%";
        return summary;
    }

    /**
     * 内容模块
     */
    public static Crosstab.ModuleData getContentModule(Map<Func, String> map, String group, List<String> groupSubs,
                                                       Pair<List<List<Long>>, List<Long>> pair,
                                                       Pair<Long, List<Long>> pairTotal) {

        // The first pair comes from getCount and holds the counts for each group and each group's
        // row total. The second comes from getCountTotals and holds the grand total and the column
        // total for each stack value.
        List<List<Long>> groupCounts = pair.getValue0();
        List<Long> stackCountTotals = pair.getValue1();

        long countSum = pairTotal.getValue0();
        List<Long> groupCountTotals = pairTotal.getValue1();

        List<Crosstab.GroupData> groupDatas = new ArrayList<>();

        for (int grp = 0; grp < groupSubs.size(); grp++) {

            List<Crosstab.Data> dataList = new ArrayList<>();
            long stackCountTotal = stackCountTotals.get(grp);

            // Iterates in the map's insertion order, which getFuncs fixes with a LinkedHashMap.
            // Each row gets one cell per stack value plus a trailing total cell.
            for (Func func: map.keySet()) {

                List rowValue = rowCal(func, groupCountTotals, groupCounts.get(grp), stackCountTotal, countSum);
                dataList.add(new Crosstab.Data(map.get(func), rowValue));
            }
            groupDatas.add(new Crosstab.GroupData(groupSubs.get(grp), dataList));
        }

        return new Crosstab.ModuleData(group, groupDatas);
    }

    /**
     * 合计模块
     */
    public static Crosstab.GroupData getTotalModule(Map<Func, String> map, List<Long> groupCountTotals, long countSum) {

        // The size is read before countSum is appended, so the loop covers each stack value plus
        // one grand-total cell. Appending changes the caller's list, so a second call on the same
        // list would add the total again. For example, column totals [30, 70] and a grand total of
        // 100 give counts [30, 70, 100], expected [30.0, 70.0, 100.0] and row percentages [30.0%,
        // 70.0%, 100.0%].
        int stackSubSize = groupCountTotals.size();

        groupCountTotals.add(countSum);
        List totalDatas = new ArrayList<>();
        List expectTotal = new ArrayList<>();
        List perRowTotal = new ArrayList<>();
        List perColTotal = new ArrayList<>();
        for (int stk = 0; stk < stackSubSize + 1; stk++) {

            if (stk < stackSubSize) {
                expectTotal.add(setCale(groupCountTotals.get(stk)));
                perRowTotal.add(setCale((double)groupCountTotals.get(stk)/countSum * 100) + "%");
            } else {
                expectTotal.add(setCale(countSum));
                perRowTotal.add("100.0%");
            }

            perColTotal.add("100.0%");
        }
        // Total percentages are the same list as row percentages, since both divide by the grand
        // total; no residual total row is built.
        List perSumTotal = perRowTotal;

        totalDatas.add(new Crosstab.Data(map.get(Func.COUNT), groupCountTotals));
        totalDatas.add(new Crosstab.Data(map.get(Func.EXPECT), expectTotal));
        totalDatas.add(new Crosstab.Data(map.get(Func.PERCENT_ROW), perRowTotal));
        totalDatas.add(new Crosstab.Data(map.get(Func.PERCENT_COLUMN), perColTotal));
        totalDatas.add(new Crosstab.Data(map.get(Func.PERCENT_TOTAL), perSumTotal));

        return new Crosstab.GroupData("合计", totalDatas);
    }

    /**
     * 卡方验证
     *
     */
    public static List<Crosstab.ChiSquare> getChiSquare(List<List<Long>> groupCounts, long n) {

        // Runs the test only when there are at least two groups and two stack values, with df =
        // (rows-1)(cols-1); for example, 3 groups by 4 values gives 6. Otherwise placeholder cells
        // are added. Both branches end with the N row holding n.
        List<Crosstab.ChiSquare> chiSquares = new ArrayList<>();

        int rowNum = groupCounts.size();

        if (rowNum > 1 && groupCounts.get(0).size() > 1) {
            int colNum = groupCounts.get(0).size();

            int df = (rowNum-1) * (colNum-1);

            long[][] counts = new long[rowNum][colNum];
            for (int row = 0; row < rowNum; row++) {
                for (int col = 0; col < colNum; col++) {
                    counts[row][col] = groupCounts.get(row).get(col);
                }
            }

            // Both values are rounded to one decimal half up, so a p-value of 0.04 shows as 0.0
            // and 0.05 shows as 0.1.
            BigDecimal chiVal = setCale(ChiSquare.chiValue(counts));
            BigDecimal pVal = setCale(ChiSquare.chiPvalue(counts));

            chiSquares.add(new Crosstab.ChiSquare("Perarson 卡方", String.valueOf(chiVal), String.valueOf(df), String.valueOf(pVal)));

            chiSquares.add(new Crosstab.ChiSquare("有效案例中的N", String.valueOf(n), "", ""));
        } else {

            chiSquares.add(new Crosstab.ChiSquare("Perarson 卡方", "无", "无", "无"));

            chiSquares.add(new Crosstab.ChiSquare("有效案例中的N", String.valueOf(n), "", ""));
        }

        return chiSquares;
    }

    /**
     * 计算 count
     */
    public static Pair<List<List<Long>>, List<Long>> getCount(DataTable table, String group, String stack) {

        Map<String, Map<String, Long>> aggSubCounts = aggSubCounts(table, group, stack);
        List<Long> stackCountTotals = new ArrayList<>();

        List<List<Long>> groupCounts = new ArrayList<>();
        // Rows follow the sorted group values and cells the sorted stack values, the order of the
        // crosstab's labels, with 0 where a group lacks a stack value. A column crossed with
        // itself keeps one cell per group, its own value's count.
        List<String> stackSubs = ((NomialColumn) table.getColumns().getColumn(stack)).distinct();
        for (String grp : ((NomialColumn) table.getColumns().getColumn(group)).distinct()) {
            Map<String, Long> stks = aggSubCounts.get(grp);
            List counts = new ArrayList<>();
            // The lambda below cannot modify a local long, so the running row total is kept in an
            // AtomicLong.
            AtomicLong countTotal = new AtomicLong();
            (group.equals(stack) ? Collections.singletonList(grp) : stackSubs).forEach(k -> {
                // aggSubCounts keys stack values by String.valueOf, and a stack value missing from
                // a group counts as 0.
                long v = stks.getOrDefault(k, 0L);
                countTotal.addAndGet(v);
                counts.add(v);
            });
            stackCountTotals.add(countTotal.get());
            groupCounts.add(counts);
        }

        return Pair.with(groupCounts, stackCountTotals);
    }

    /**
     * 行+列 count Total
     */
    public static Pair<Long, List<Long>> getCountTotals(List<List<Long>> groupCounts) {

        // Column count is taken from the first group's row; getCount gives every row the same
        // length.
        if (groupCounts.size() > 0) {

            long countSum = 0;
            List<Long> groupCountTotals = new ArrayList<>();

            for (int stk = 0; stk < groupCounts.get(0).size(); stk++) {

                long groupConutTotal = 0;
                for (int grp = 0; grp < groupCounts.size(); grp++) {
                    groupConutTotal += groupCounts.get(grp).get(stk);
                }

                countSum += groupConutTotal;
                groupCountTotals.add(groupConutTotal);
            }

            return Pair.with(countSum, groupCountTotals);
        }

        return new Pair<>((long)0, Collections.EMPTY_LIST);
    }

    /**
     * Builds one group's row for a Func: one cell per stack value, taken from the column totals,
     * plus a trailing total cell. A zero denominator makes a division NaN or infinite, and setCale
     * then throws.
     */
    private static List rowCal(Func func, List<Long> groupCountTotals, List<Long> groupCounts, long stackCountTotal, long countSum) {

        int stackSubSize = groupCountTotals.size();

        switch(func) {

            case COUNT:

                List count = new ArrayList<>();
                count.addAll(groupCounts);
                count.add(stackCountTotal);
                return count;

            case EXPECT:

                List expectValue = new ArrayList<>();
                for (int stk = 0; stk < stackSubSize; stk++) {
                    // Expected count is column total times row total over the grand total; for
                    // example, 40 × 30 / 100 gives 12.0.
                    double value = ((double)groupCountTotals.get(stk)/countSum) * stackCountTotal;
                    expectValue.add(setCale(value));
                }
                expectValue.add(setCale(stackCountTotal));

                return expectValue;

            case PERCENT_ROW:

                List perValue = new ArrayList<>();
                for (int stk = 0; stk < stackSubSize; stk++) {
                    // Share of the row: the cell divided by this group's row total.
                    double value = ((double)groupCounts.get(stk)/stackCountTotal) * 100;
                    perValue.add(setCale(value) + "%");
                }
                perValue.add("100.0%");

                return perValue;

            case PERCENT_COLUMN:

                List perColValue = new ArrayList<>();
                for (int stk = 0; stk < stackSubSize; stk++) {
                    // Share of the column: the cell divided by that stack value's column total.
                    // The trailing cell below is the row total over the grand total.
                    double value = ((double)groupCounts.get(stk)/groupCountTotals.get(stk)) * 100;
                    perColValue.add(setCale(value) + "%");
                }
                perColValue.add(setCale((double)stackCountTotal/countSum * 100) + "%");

                return perColValue;

            case PERCENT_TOTAL:

                List perTotalValue = new ArrayList<>();
                for (int stk = 0; stk < stackSubSize; stk++) {
                    // Share of the whole table: the cell divided by the grand total.
                    double value = ((double)groupCounts.get(stk)/countSum) * 100;
                    perTotalValue.add(setCale(value) + "%");
                }
                perTotalValue.add(setCale((double)stackCountTotal/countSum * 100) + "%");

                return perTotalValue;

            case RESIDUAL_UN:

                List residualValue = new ArrayList<>();
                for (int stk = 0; stk < stackSubSize; stk++) {

                    double expectVal = ((double)groupCountTotals.get(stk)/countSum) * stackCountTotal;
                    // Observed minus expected; for example, a count of 10 against an expected 12.0
                    // gives -2.0.
                    double value = groupCounts.get(stk) - expectVal;
                    residualValue.add(setCale(value));
                }
                // The residual row's total cell is left blank.
                residualValue.add("");

                return residualValue;

            default: return Collections.EMPTY_LIST;
        }
    }

    /**
     * Labels the rows for each Func: the row-percentage label names the group column and the
     * column-percentage label names the stack column. getTotalModule looks up the labels from
     * COUNT through PERCENT_TOTAL by key, so the map must contain them.
     */
    public static Map<Func, String> getFuncs(String group, String stack) {

        Map<Func, String> map = new LinkedHashMap<>();

        map.put(Func.COUNT, "计数");

        map.put(Func.EXPECT, "期望的计数");
        map.put(Func.PERCENT_ROW, group + " 中的%");
        map.put(Func.PERCENT_COLUMN, stack + " 中的%");
        map.put(Func.PERCENT_TOTAL, "总数的%");
        map.put(Func.RESIDUAL_UN, "残差");

        return map;
    }

    /**
     * For each group value, reads valueName from that group's rows, converts each value with
     * String.valueOf (so null becomes "null") and counts the occurrences. The parallel streams do
     * not change the counts, because grouping and counting do not depend on order.
     */
    private static Map<String, Map<String, Long>> aggSubCounts(DataTable table, String groupName, String valueName) {

        Map<String, Map<String, Long>> map = new HashMap<>();
        table.getRows().aggList(groupName).forEach((k, v) -> {

            List<Object> list = v.parallelStream().map(row -> row.getValue(valueName)).collect(Collectors.toList());

            map.put((String) k, list.parallelStream().map(e -> String.valueOf(e)).collect(Collectors.groupingBy(s->s, Collectors.counting())));
        });

        return map;
    }


    /**
     * Rounds half up to one decimal: 12.34 becomes 12.3, 12.35 becomes 12.4. NaN or infinity
     * throw.
     */
    private static BigDecimal setCale(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP);
    }
}
