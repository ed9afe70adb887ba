/*
 * Ingests the sales fixture once under a fixed table id, then calls each chart service's init and
 * select methods on it. The tests check which columns each chart offers and selected values from
 * its output. The expected lists group the fixture's columns into continuous ones, those plus the
 * two discrete ones, and the discrete ones alone. Results are serialized and reparsed with
 * fastjson, so assertions compare plain JSON structures.
 */
package com.datastax.data.exploration.service.chart.impl;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.biz.datatable.column.math.Function;
import com.datastax.data.exploration.service.chart.BarService;
import com.datastax.data.exploration.service.chart.BoxPlotService;
import com.datastax.data.exploration.service.chart.BrokenLineService;
import com.datastax.data.exploration.service.chart.CorrelationService;
import com.datastax.data.exploration.service.chart.HistogramService;
import com.datastax.data.exploration.service.chart.ParetoService;
import com.datastax.data.exploration.service.chart.PieService;
import com.datastax.data.exploration.service.chart.Scatter3DService;
import com.datastax.data.exploration.service.chart.ScatterService;
import com.datastax.data.exploration.service.chart.StackedBarService;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each chart's init and select calls on ExplorationContext.sales(). */
public class ChartServicesTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Table id shared by every test and ingested once before any of them run.
     */
    private static final String ID = "/5/sales";
    private static final List<String> CONTINUOUS = Arrays.asList("qty", "price", "cube", "day", "hour", "stamp");
    /**
     * Every column of the fixture except note.
     */
    private static final List<String> NO_TEXT = Arrays.asList("qty", "price", "cube", "day", "hour", "stamp", "region", "kind");
    private static final List<String> DISCRETE = Arrays.asList("region", "kind");

    @BeforeClass
    public static void ingest() throws Exception {
        ExplorationContext.ingest(ID, tmp.newFile(), ExplorationContext.sales());
    }

    @Test
    public void testBar() {
        BarService service = ExplorationContext.bean(BarService.class);
        assertEquals(DISCRETE, service.getSimpleHistogramColumns(ID));
        JSONObject data = json(service.stat(ID, "region")).getJSONObject("data");
        // Looks up the bar at north's position on the x axis, so the check does not depend on
        // category order; north occurs 10 times.
        assertEquals(10, data.getJSONArray("yAxis").getIntValue(data.getJSONArray("xAxis").indexOf("north")));
    }

    /** The bins' width is rounded up to a whole 6 for 4 bins over 1..21, starting at 0. */
    @Test
    public void testHistogram() {
        HistogramService service = ExplorationContext.bean(HistogramService.class);
        assertEquals(CONTINUOUS, service.getFrequencyHistogramColumns(ID));
        // qty runs 1..21; with 4 bins the width becomes 6 and bins start at 0, so [0,6) holds 1..5
        // (5), [6,12) 6, [12,18) 6 and [18,24) holds 18..21 (4).
        assertEquals(JSON.parseArray("[[0,6,5],[6,12,6],[12,18,6],[18,24,4]]"), json(service.stat(ID, "qty", 4)).getJSONArray("data"));
        JSONObject day = json(service.stat(ID, "day", 3));
        assertEquals("yyyy-MM-dd", day.getString("format"));
        // Date columns carry their display format, and the third of 3 day bins counts 7 of the 21
        // days.
        assertEquals(7, day.getJSONArray("data").getJSONArray(2).getIntValue(2));
    }

    @Test
    public void testBoxPlot() {
        BoxPlotService service = ExplorationContext.bean(BoxPlotService.class);
        assertEquals(CONTINUOUS, service.getBoxplotColumns(ID));
        // One box per continuous column, each listing all 21 values; the fifth, hour, is formatted
        // as hours and minutes.
        JSONArray props = json(service.getDataAll(ID)).getJSONArray("prop");
        assertEquals(6, props.size());
        assertEquals(21, props.getJSONObject(0).getJSONArray("data").size());
        assertEquals("HH:mm", props.getJSONObject(4).getString("format"));
    }

    @Test
    public void testBrokenLine() {
        BrokenLineService service = ExplorationContext.bean(BrokenLineService.class);
        assertEquals(NO_TEXT, service.brokenLineInit(ID).get("axisX"));
        // The y columns are passed as a JSON array string; there is one series per column, each
        // with a point per row.
        JSONObject line = json(service.brokenLineValue(ID, "day", "[\"qty\",\"price\"]"));
        assertEquals("yyyy-MM-dd", line.getJSONObject("axisX").getString("format"));
        assertEquals(2, line.getJSONArray("axisY").size());
        assertEquals(21, line.getJSONArray("axisY").getJSONObject(1).getJSONArray("data").size());
    }

    /**
     * Pearson of k and k^3 over k = -10..10 is 50666 / sqrt(770 * 3956810) = 0.918; Spearman of them
     * is 1. Both scales run from -100 to 100.
     */
    @Test
    public void testCorrelation() {
        CorrelationService service = ExplorationContext.bean(CorrelationService.class);
        JSONArray init = service.init(ID);
        assertEquals(-100, init.getJSONObject(0).getJSONObject("pearson").getIntValue("min"));
        assertEquals(CONTINUOUS, init.getJSONObject(1).getJSONObject("spearman").getJSONArray("value"));
        // Values are scaled to -100..100, and the 0.918 coefficient shows as 91, so the fraction
        // is dropped after scaling.
        assertEquals(JSON.parseArray("[[0,0,100],[0,1,91],[1,0,91],[1,1,100]]"),
                service.select(ID, "pearson", new String[]{"qty", "cube"}).getJSONArray("data"));
        // Spearman works on ranks, and cubing keeps the order of the values, so the ranks match
        // and every cell is 100.
        assertEquals(JSON.parseArray("[[0,0,100],[0,1,100],[1,0,100],[1,1,100]]"),
                service.select(ID, "spearman", new String[]{"qty", "cube"}).getJSONArray("data"));
    }

    /**
     * Groups sorted by how often kind is "a" in them, with running totals; a table with neither
     * numeric nor discrete columns offers only the NONE placeholder.
     */
    @Test
    public void testPareto() throws Exception {
        ParetoService service = ExplorationContext.bean(ParetoService.class);
        JSONObject init = service.paretoInit(ID);
        assertEquals(DISCRETE, init.getJSONArray("groups"));
        // Value columns are the numeric and discrete ones, without the date, time and text
        // columns; entry 3, region, lists its categories alphabetically.
        assertEquals(Arrays.asList("qty", "price", "cube", "region", "kind"), init.getJSONArray("vals"));
        assertEquals(Arrays.asList("east", "north", "west"), init.getJSONArray("valSubs").getJSONObject(3).getJSONArray("subs"));
        // barVal pairs a group's count of kind a with its size, and lineVal keeps running sums in
        // sorted order: north 4 of 10, east adds 2 of 6 to give 6 of 16, west adds 1 of 5 to give
        // 7 of 21.
        assertEquals(JSON.parseArray("[{\"barVal\":[4,10],\"group\":\"north\",\"lineVal\":[4,10]},"
                        + "{\"barVal\":[2,6],\"group\":\"east\",\"lineVal\":[6,16]},{\"barVal\":[1,5],\"group\":\"west\",\"lineVal\":[7,21]}]"),
                JSON.parseArray(JSON.toJSONString(service.paretoSelect(ID, "region", "kind", "a"))));

        // A single column holding only n qualifies as neither numeric nor discrete, so only the
        // NONE placeholder is offered.
        ExplorationContext.ingest("/5/notes", tmp.newFile(), "note\nn\nn\n");
        assertEquals(JSON.parseArray("[{\"name\":\"NONE\",\"subs\":[\"NONE\"]}]"),
                JSON.parseArray(JSON.toJSONString(service.paretoInit("/5/notes").get("valSubs"))));
    }

    @Test
    public void testPie() {
        PieService service = ExplorationContext.bean(PieService.class);
        JSONObject init = service.pieInit(ID);
        assertEquals(DISCRETE, init.get("prop"));
        assertEquals(CONTINUOUS, init.get("val"));
        // The sum of qty over the north rows is 115; with NONE as the value column and COUNT, east
        // counts 6 rows.
        assertEquals(115.0, value(service.pieSelect(ID, "region", "qty", Function.SUM.getName()), "north"), 0);
        assertEquals(6.0, value(service.pieSelect(ID, "region", "NONE", Function.COUNT.getName()), "east"), 0);
    }

    @Test
    public void testScatter() {
        ScatterService service = ExplorationContext.bean(ScatterService.class);
        assertEquals(NO_TEXT, service.scatterInit(ID).get("color"));
        assertEquals(Arrays.asList("qty", "price", "cube"), service.getOutlierInitColumns(ID));
        JSONObject points = json(service.scatterSelect(ID, "qty", "price", "region"));
        // The second point is qty 2, price 0.2 and region west; the type array gives region's type
        // in the third position.
        assertEquals(JSON.parseArray("[2,0.2,\"west\"]"), points.getJSONArray("data").getJSONArray(1));
        assertEquals(DataType.POLYNOMIAL.getName(), points.getJSONArray("type").getString(2));
    }

    @Test
    public void testScatter3D() {
        Scatter3DService service = ExplorationContext.bean(Scatter3DService.class);
        assertEquals(NO_TEXT, service.scatter3DInit(ID).get("axisZ"));
        // Each point has four entries, three axes and the color; only the day axis has a format,
        // and the others have an empty string.
        JSONObject points = json(service.scatter3DSelect(ID, "qty", "price", "day", "region"));
        assertEquals(21, points.getJSONArray("data").size());
        assertEquals(4, points.getJSONArray("data").getJSONArray(0).size());
        assertEquals(Arrays.asList("", "", "yyyy-MM-dd", ""), points.getJSONArray("format"));
    }

    /** The fifth argument of the select call is the function's label. */
    @Test
    public void testStackedBar() {
        StackedBarService service = ExplorationContext.bean(StackedBarService.class);
        JSONObject init = json(service.stackedBarInit(ID));
        assertEquals(DISCRETE, init.getJSONArray("stacks"));
        assertEquals(Function.getFunctions(), init.getJSONArray("funcs"));
        // North's qty sums split by kind are 46 for a and 69 for b, which add up to the 115 from
        // the pie test.
        JSONArray bars = JSON.parseArray(JSON.toJSONString(service.stackedBarSelect(ID, "region", "kind", "qty", Function.SUM.getName())));
        for (int i = 0; i < bars.size(); i++) {
            if ("north".equals(bars.getJSONObject(i).getString("group"))) {
                assertEquals(JSON.parseArray("[{\"stack\":\"a\",\"value\":46.0},{\"stack\":\"b\",\"value\":69.0}]"),
                        bars.getJSONObject(i).getJSONArray("bar"));
                return;
            }
        }
        // Reached only when no group is north.
        throw new AssertionError(bars);
    }

    /**
     * Serializes and reparses, so any bean, map or list a service returns can be read as a
     * JSONObject.
     */
    private static JSONObject json(Object value) {
        return JSON.parseObject(JSON.toJSONString(value));
    }

    /**
     * Finds a pie slice by name and returns its value; if no slice matches, it fails with the
     * whole list.
     */
    private static double value(List<JSONObject> slices, String name) {
        for (JSONObject slice : slices) {
            if (name.equals(slice.getString("name"))) {
                return slice.getDoubleValue("value");
            }
        }
        throw new AssertionError(slices);
    }
}
