/*
 * Drives the persistence service through ingest, type display, a type change and the split of rows
 * into exact and error files. One test checks that re-ingesting the same id with clean data
 * rewrites the error file as empty. Another checks CommonUtil.matchType, which decides whether a
 * single value fits a type.
 */
package com.datastax.data.exploration.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.service.PersistentDataService;
import com.datastax.data.exploration.util.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentDataServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Show the inferred types, set new ones, split the rows into valid and error ones. */
    @Test
    public void testShowSetTypesAndSplit() throws Exception {
        PersistentDataService service = ExplorationContext.bean(PersistentDataService.class);
        StringBuilder csv = new StringBuilder("n,c\n");
        for (int i = 1; i <= 20; i++) {
            // n runs 1..20, and c is b for odd rows and a for even ones, so c has two values and
            // is inferred BINOMIAL.
            csv.append(i).append(i % 2 == 0 ? ",a\n" : ",b\n");
        }
        // x makes n non-numeric, so n is first inferred TEXT; the blank c in the last row is then
        // the only error row.
        csv.append("x,a\n22,\n");
        ExplorationContext.ingest("/2/split", tmp.newFile(), csv.toString());

        JSONObject shown = service.typeShow("/2/split");
        assertEquals("n", shown.getJSONArray("list").getJSONObject(0).getString("name"));
        assertEquals(DataType.TEXT.getName(), shown.getJSONArray("list").getJSONObject(0).getString("type"));
        assertEquals(DataType.BINOMIAL.getName(), shown.getJSONArray("list").getJSONObject(1).getString("type"));
        // Index 20 is the 21st row, the one holding x.
        assertEquals("x", shown.getJSONArray("list").getJSONObject(0).getJSONArray("data").getString(20));
        // Before retyping, only the row with the blank c counts as an error.
        assertEquals(1, DataOperator.readErrorData("/2/split").size());

        shown.getJSONArray("list").getJSONObject(0).put("type", DataType.INT.getName());
        service.setDataType("/2/split", shown);
        assertEquals(DataType.INT.getName(), service.typeShow("/2/split").getJSONArray("list").getJSONObject(0).getString("type"));
        // The new split judges n against INT, so x joins the blank row among the errors, leaving
        // 20 exact rows that start with 1,b.
        service.filterErrorData("/2/split");
        assertEquals(20, DataOperator.readExactData("/2/split").size());
        assertEquals(2, DataOperator.readErrorData("/2/split").size());
        assertArrayEquals(new String[]{"1", "b"}, DataOperator.readExactData("/2/split").get(0));
    }

    /** A split that finds no error rows leaves an empty error file, not the rows of the split before. */
    @Test
    public void testSplitWithoutErrorsEmptiesErrorFile() throws Exception {
        PersistentDataService service = ExplorationContext.bean(PersistentDataService.class);
        // The blank n in the second row is an error; ingesting the same id again with only valid
        // rows must reset both files.
        ExplorationContext.ingest("/2/empty", tmp.newFile(), "n,c\n1,a\n,b\n2,c\n");
        assertEquals(1, DataOperator.readErrorData("/2/empty").size());

        ExplorationContext.ingest("/2/empty", tmp.newFile(), "n,c\n1,a\n3,b\n2,c\n");
        assertEquals(3, DataOperator.readExactData("/2/empty").size());
        assertEquals(0, DataOperator.readErrorData("/2/empty").size());
    }

    /** The type check the split and the error browsing rest on. */
    @Test
    public void testMatchType() {
        assertTrue(CommonUtil.matchType("12", DataType.INT.getName()));
        assertFalse(CommonUtil.matchType("1.5", DataType.INT.getName()));
        // 3000000000 exceeds the int range of about 2.1 billion, so it does not match INT.
        assertFalse(CommonUtil.matchType("3000000000", DataType.INT.getName()));
        assertTrue(CommonUtil.matchType("1.5", DataType.DECIMAL.getName()));
        assertFalse(CommonUtil.matchType("abc", DataType.DECIMAL.getName()));
        assertTrue(CommonUtil.matchType("2020-01-02", DataType.DATE.getName()));
        // DATE takes yyyy-MM-dd; DATE_TIME needs a time part as well, so a bare date fails it.
        assertFalse(CommonUtil.matchType("02/01/2020", DataType.DATE.getName()));
        assertTrue(CommonUtil.matchType("2020-01-02 10:11:12", DataType.DATE_TIME.getName()));
        assertFalse(CommonUtil.matchType("2020-01-02", DataType.DATE_TIME.getName()));
        assertTrue(CommonUtil.matchType("10:11", DataType.TIME.getName()));
        assertFalse(CommonUtil.matchType("ten", DataType.TIME.getName()));
        // TEXT and POLYNOMIAL match any value.
        assertTrue(CommonUtil.matchType("anything", DataType.TEXT.getName()));
        assertTrue(CommonUtil.matchType("anything", DataType.POLYNOMIAL.getName()));
    }
}
