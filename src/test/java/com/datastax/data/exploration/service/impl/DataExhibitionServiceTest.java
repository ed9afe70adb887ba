/*
 * Ingests a 22-row table whose n column has one non-integer and whose c column has one blank. It
 * retypes n as INT and splits off the error rows, then checks which rows the exhibit service lists
 * for each column filter and mode.
 */
package com.datastax.data.exploration.service.impl;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.ExplorationContext;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.service.DataExhibitionService;
import com.datastax.data.exploration.service.PersistentDataService;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataExhibitionServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The rows with missing values, without them, and with errors, in all columns or one. */
    @Test
    public void testExhibitEachMode() throws Exception {
        StringBuilder csv = new StringBuilder("n,c\n");
        for (int i = 1; i <= 20; i++) {
            csv.append(i).append(",a\n");
        }
        // Row 21 puts x in n, which is an error once n is INT; row 22 leaves c blank, a missing
        // value.
        csv.append("x,b\n22,\n");
        ExplorationContext.ingest("/3/browse", tmp.newFile(), csv.toString());
        PersistentDataService types = ExplorationContext.bean(PersistentDataService.class);
        JSONObject shown = types.typeShow("/3/browse");
        // typeShow's result is edited in place and sent back, so only n's type changes.
        shown.getJSONArray("list").getJSONObject(0).put("type", DataType.INT.getName());
        types.setDataType("/3/browse", shown);
        // Comes after setDataType, so the split judges n against INT.
        types.filterErrorData("/3/browse");
        DataExhibitionService service = ExplorationContext.bean(DataExhibitionService.class);

        // Over all columns, missing mode lists only the row with the blank, seen through its n
        // value 22; noMissing lists the other 21 rows, and error mode lists 2 rows.
        assertEquals(Arrays.asList("22"), column(service.exhibitData("/3/browse", "all", "missing"), 0));
        assertEquals(21, column(service.exhibitData("/3/browse", "all", "noMissing"), 0).size());
        assertEquals(2, column(service.exhibitData("/3/browse", "all", "error"), 0).size());
        // Filtered to n, which has no blanks, missing mode is empty and error mode shows only x;
        // all mode lists all 22 rows.
        assertEquals(0, column(service.exhibitData("/3/browse", "n", "missing"), 0).size());
        assertEquals(Arrays.asList(""), column(service.exhibitData("/3/browse", "c", "missing"), 1));
        assertEquals(21, column(service.exhibitData("/3/browse", "c", "noMissing"), 1).size());
        assertEquals(Arrays.asList("x"), column(service.exhibitData("/3/browse", "n", "error"), 0));
        assertEquals(22, column(service.exhibitData("/3/browse", "n", "all"), 0).size());
    }

    /**
     * Returns the data array of the index-th column entry in the exhibit's list.
     */
    private static List<Object> column(JSONObject exhibited, int index) {
        return exhibited.getJSONArray("list").getJSONObject(index).getJSONArray("data");
    }
}
