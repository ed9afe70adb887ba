/*
 * Builds a 22-row table with an x in the integer-typed n column and a blank in c, runs the detect
 * service over the whole table, then reads each report service's analysis for that id. The
 * missing-data and error reports return entries for the two faulty rows. The duplicate, noise,
 * normalization and redundancy reports return null for this table.
 */
package com.datastax.data.exploration.service.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.PersistentDataService;
import com.datastax.data.exploration.service.report.DetectService;
import com.datastax.data.exploration.service.report.DuplicateDataService;
import com.datastax.data.exploration.service.report.ErrorDataService;
import com.datastax.data.exploration.service.report.MissDataService;
import com.datastax.data.exploration.service.report.NoiseDataService;
import com.datastax.data.exploration.service.report.NormalizationService;
import com.datastax.data.exploration.service.report.RedundantDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportServicesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The detectors' report on a table with a blank cell and a value that is not an integer. */
    @Test
    public void testDetectAndReports() throws Exception {
        StringBuilder csv = new StringBuilder("n,c\n");
        for (int i = 1; i <= 20; i++) {
            csv.append(i).append(i % 2 == 0 ? ",a\n" : ",b\n");
        }
        // x fails n once n is INT; the blank c is the only missing value.
        csv.append("x,a\n22,\n");
        ExplorationContext.ingest("/7/report", tmp.newFile(), csv.toString());
        PersistentDataService types = ExplorationContext.bean(PersistentDataService.class);
        JSONObject shown = types.typeShow("/7/report");
        shown.getJSONArray("list").getJSONObject(0).put("type", DataType.INT.getName());
        // Retyping n comes before detection, so x is judged against INT.
        types.setDataType("/7/report", shown);

        // The report reads below come after detect and are checked for what it found.
        ExplorationContext.bean(DetectService.class).detect(File2DataTable.entireTable("/7/report"));

        JSONArray missing = JSONArray.parseArray(ExplorationContext.bean(MissDataService.class).analysisResult("/7/report"));
        assertEquals(1, missing.size());
        assertEquals("c", missing.getJSONObject(0).getString("columnName"));
        // The missing entry names column c, its BINOMIAL type and its 1 blank.
        assertEquals(DataType.BINOMIAL.getName(), missing.getJSONObject(0).getString("typeName"));
        assertEquals(1, missing.getJSONObject(0).getIntValue("count"));

        JSONArray errors = JSONArray.parseArray(ExplorationContext.bean(ErrorDataService.class).analysisResult("/7/report"));
        // Two error entries, n before c: n's message is the bad value x with a count of 1, and the
        // blank c is also counted as an error.
        assertEquals(2, errors.size());
        assertEquals("n", errors.getJSONObject(0).getString("columnName"));
        assertEquals("x", errors.getJSONObject(0).getString("message"));
        assertEquals(1, errors.getJSONObject(0).getIntValue("count"));
        assertEquals("c", errors.getJSONObject(1).getString("columnName"));

        // No duplicate, noise, normalization or redundancy report comes back for this table.
        assertNull(ExplorationContext.bean(DuplicateDataService.class).analysisResult("/7/report"));
        assertNull(ExplorationContext.bean(NoiseDataService.class).analysisResult("/7/report"));
        assertNull(ExplorationContext.bean(NormalizationService.class).analysisResult("/7/report"));
        assertNull(ExplorationContext.bean(RedundantDataService.class).analysisResult("/7/report"));
    }
}
