/*
 * Ingests a nine-row, two-column table and builds a crosstab of g against s. It checks the case
 * summary, the column headings with their total column, each group's rows of counts, expected
 * counts, percents and residuals, the total block and the chi-square results. A crosstab of g with
 * itself is also checked.
 */
package com.datastax.data.exploration.service.chart.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.dto.dataChart.stackedBar.Crosstab;
import com.datastax.data.exploration.service.chart.CrosstabService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CrosstabServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Crosstab on a hand-computed table (c never has y): counts, expected counts, percents and
     * residuals per group, totals, and chi-square 2.625 with 2 degrees of freedom, p = e^-1.3125.
     */
    @Test
    public void testCrosstab() throws Exception {
        // Counts: a has 3 x and 1 y, b 1 x and 2 y, c 2 x and no y, giving 6 x and 3 y out of 9.
        ExplorationContext.ingest("/6/cross", tmp.newFile(), "g,s\na,x\na,x\na,x\na,y\nb,x\nb,y\nb,y\nc,x\nc,x\n");
        CrosstabService service = ExplorationContext.bean(CrosstabService.class);
        Crosstab crosstab = service.crosstabData("/6/cross", "g", "s");

        // Valid, missing and total cases with their percents: all 9 rows are valid and none are
        // missing.
        assertArrayEquals(new String[]{"9", "100.0%", "0", "0.0%", "9", "100.0%"}, crosstab.getSummary());
        assertEquals(Arrays.asList("x", "y", "合计"), crosstab.getStackSubs());
        assertEquals("[\"a\",\"b\",\"c\"]", JSON.toJSONString(crosstab.getContent().getData().stream()
                .map(Crosstab.GroupData::getGroupSub).collect(Collectors.toList())));
        // Group a: counts, then expected counts 4*6/9=2.7 and 4*3/9=1.3, row percents, column
        // percents 3/6, 1/3 and 4/9, percents of all 9, and residuals of count minus expected,
        // left empty for the total column.
        assertEquals("[[3,1,4],[2.7,1.3,4.0],[\"75.0%\",\"25.0%\",\"100.0%\"],[\"50.0%\",\"33.3%\",\"44.4%\"],"
                + "[\"33.3%\",\"11.1%\",\"44.4%\"],[0.3,-0.3,\"\"]]", values(crosstab.getContent().getData().get(0)));
        // Group c: expected counts 2*6/9=1.3 and 0.7, and residuals 2-1.3=0.7 and 0-0.7=-0.7.
        assertEquals("[[2,0,2],[1.3,0.7,2.0],[\"100.0%\",\"0.0%\",\"100.0%\"],[\"33.3%\",\"0.0%\",\"22.2%\"],"
                + "[\"22.2%\",\"0.0%\",\"22.2%\"],[0.7,-0.7,\"\"]]", values(crosstab.getContent().getData().get(2)));
        // The total block has five rows and no residual row.
        assertEquals("[[6,3,9],[6.0,3.0,9.0],[\"66.7%\",\"33.3%\",\"100.0%\"],[\"100.0%\",\"100.0%\",\"100.0%\"],"
                + "[\"66.7%\",\"33.3%\",\"100.0%\"]]", values(crosstab.getTotal()));
        // The sum of (observed-expected)^2/expected over the six cells is 2.625, shown as 2.6; df
        // is (3-1)*(2-1)=2; p=e^-1.3125, about 0.27, shown as 0.3.
        assertEquals("2.6", crosstab.getChiSquares().get(0).getValue());
        assertEquals("2", crosstab.getChiSquares().get(0).getDf());
        assertEquals("0.3", crosstab.getChiSquares().get(0).getPvalue());
        assertEquals("9", crosstab.getChiSquares().get(1).getValue());

        Crosstab self = service.crosstabData("/6/cross", "g", "g");
        assertEquals(Arrays.asList("a", "合计"), self.getStackSubs());
        assertEquals("[3,3]", JSON.toJSONString(self.getContent().getData().get(1).getData().get(0).getValue()));
    }

    /**
     * Serializes the value lists of a group's rows; circular reference detection is off, so
     * repeated objects print in full instead of as fastjson $ref paths.
     */
    private static String values(Crosstab.GroupData group) {
        List<List> rows = group.getData().stream().map(Crosstab.Data::getValue).collect(Collectors.toList());
        return JSON.toJSONString(rows, SerializerFeature.DisableCircularReferenceDetect);
    }
}
