/*
 * Builds a crosstab between two discrete columns. After rejecting the NONE placeholder, it loads
 * the exact table and takes the distinct values of both columns. It asks Cross for the cell counts
 * and their totals, and from those builds the content module, the total module and the chi-square
 * results. These are assembled with a summary from Cross.getSummary into one Crosstab.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.NomialColumn;
import com.datastax.data.exploration.biz.stat.Cross;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.dto.dataChart.stackedBar.Crosstab;
import com.datastax.data.exploration.service.chart.CrosstabService;

import java.util.List;
import java.util.Map;

import org.javatuples.Pair;
import org.springframework.stereotype.Service;

@Service("crosstabService")
public class CrosstabServiceImpl implements CrosstabService {

    // 默认为空字符串
    private static final String EMPTY = "";


    @Override
    public Crosstab crosstabData(String token, String group, String stack) {
        // Either placeholder returns an empty Crosstab without loading the table.
        if ("NONE".equals(group) || "NONE".equals(stack)){
            return new Crosstab();
        }
        // 精确的表格
        DataTable dataTable = File2DataTable.exactTable(token);
        // 列 group 的分类的值
        List<String> sub1 = ((NomialColumn) dataTable.getColumns().getColumn(group)).distinct();
        // 列 stack 的分类的值
        List<String> sub2 = ((NomialColumn) dataTable.getColumns().getColumn(stack)).distinct();

        Pair<List<List<Long>>, List<Long>> rowPair = Cross.getCount(dataTable, group, stack);

        List<List<Long>> val = rowPair.getValue0();
        // 计算总计
        Pair<Long, List<Long>> countTotals = Cross.getCountTotals(val);

        Map<Cross.Func,String> funcStringMap = Cross.getFuncs(group, stack);

        String[] summary = Cross.getSummary(token);
        // 计算结果 中 多元组的构建

        Crosstab.ModuleData contentModule = Cross.getContentModule(funcStringMap, group, sub1, rowPair, countTotals);
        Crosstab.GroupData totalModule = Cross.getTotalModule(funcStringMap, countTotals.getValue1(), countTotals.getValue0());
        List<Crosstab.ChiSquare> chiSquares = Cross.getChiSquare(val, countTotals.getValue0());

        // When both parameters name the same column, only its first distinct value is kept as a
        // stack label.
        if (group.equals(stack)){
            sub2 = sub2.subList(0,1);
        }
        // A total label (合计) is appended as the last stack header, after the distinct values.
        sub2.add("合计");
        return new Crosstab.Builder().
                summary(summary).
                stack(stack).
                stackSubs(sub2).
                content(contentModule).
                total(totalModule).
                chiSquare(chiSquares).build();
    }


}
