/*
 * Ingests the sales fixture once and computes the statistics JSON for its nine columns before the
 * tests run. The tests check means, extremes and formats of numeric, date and time columns,
 * category frequencies, percentiles, histogram bins and rounding. Writing the statistics and
 * reading them back must return the same JSON.
 */
package com.datastax.data.exploration.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.service.StatisticsService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsServiceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static StatisticsService service;
    /**
     * Parsed statistics shared by both tests and filled once before either runs, so the tests must
     * not change it.
     */
    private static JSONArray stats;

    @BeforeClass
    public static void ingest() throws Exception {
        ExplorationContext.ingest("/4/sales", tmp.newFile(), ExplorationContext.sales());
        service = ExplorationContext.bean(StatisticsService.class);
        stats = JSONArray.parseArray(service.stat("/4/sales"));
    }

    /** Statistics of numeric, date, time, nominal and text columns, written and read back. */
    @Test
    public void testStatWriteRead() {
        assertEquals(9, stats.size());
        assertEquals("11", column("qty").getString("mean"));
        assertEquals(DataType.DATE.getName(), column("day").getString("type"));
        assertEquals("2020-01-01", column("day").getString("min"));
        assertEquals("2020-01-21", column("day").getString("max"));
        assertEquals("10:20", column("hour").getString("max"));
        assertEquals("2020-01-01 10:00:00", column("stamp").getString("min"));
        // For a nominal column, max and min name the most and least frequent values, and maxV is
        // the top count: north, with 10.
        assertEquals("north", column("region").getString("max"));
        assertEquals(10, column("region").getIntValue("maxV"));
        assertEquals("west", column("region").getString("min"));
        assertEquals(new HashSet<>(Arrays.asList("east", "north", "west")),
                new HashSet<>(column("region").getJSONObject("data").getJSONArray("xAxis")));
        // The text column note carries no chart data.
        assertFalse(column("note").containsKey("data"));

        service.writeStat("/4/sales");
        assertEquals(stats, JSONArray.parseArray(service.readStat("/4/sales")));
    }

    /** Percentiles, histogram stages, rounding and a column whose mean is 0. */
    @Test
    public void testNumericRules() {
        JSONObject qty = column("qty");
        // With n=21 the positions are p*(n+1): 0.25*22=5.5, 0.5*22=11 and 0.75*22=16.5; percentile
        // index i is (i+1)%, so index 9 gives 0.10*22=2.2, and indexes 0 and 99 fall outside 1..21
        // and take the ends.
        assertEquals(Arrays.asList("5.5", "11", "16.5"), qty.getJSONArray("quartile"));
        assertEquals("2.2", qty.getJSONArray("percentile").getString(9));
        assertEquals("1", qty.getJSONArray("percentile").getString(0));
        assertEquals("21", qty.getJSONArray("percentile").getString(99));
        // The sample variance of 1..21 is 21*22/12=38.5, and its square root 6.2048 shows as
        // 6.205.
        assertEquals("38.5", qty.getString("variance"));
        assertEquals("6.205", qty.getString("deviation"));
        // No mode, since every qty value occurs once.
        assertEquals(0, qty.getJSONArray("mode").size());
        // Six bins of width 4 from 0: 1..3 give 3, each middle bin holds 4, and 20 and 21 give 2.
        assertEquals(JSONArray.parseArray("[[0,4,3],[4,8,4],[8,12,4],[12,16,4],[16,20,4],[20,24,2]]"), qty.getJSONArray("data"));
        assertEquals(JSONArray.parseArray("[[0.0,0.4,3],[0.4,0.8,4],[0.8,1.2,4],[1.2,1.6,4],[1.6,2.0,4],[2.0,2.4,2]]"),
                column("price").getJSONArray("data"));

        assertEquals("0.1", column("price").getString("min"));
        assertEquals("1.1", column("price").getString("mean"));
        // kind splits 7 to 14 out of 21 rows, giving 0.3333 and 0.6667.
        assertEquals(new HashSet<>(Arrays.asList(new BigDecimal("0.3333"), new BigDecimal("0.6667"))),
                new HashSet<>(column("kind").getJSONObject("data").getJSONArray("percent")));

        // cube's mean is 0, so the coefficient, deviation over mean, becomes Infinity.
        assertEquals("Infinity", column("cube").getString("coefficient"));
        assertEquals("0", column("cube").getString("mean"));
    }

    private static JSONObject column(String name) {
        for (int i = 0; i < stats.size(); i++) {
            if (name.equals(stats.getJSONObject(i).getString("name"))) {
                return stats.getJSONObject(i);
            }
        }
        throw new AssertionError(name);
    }
}
