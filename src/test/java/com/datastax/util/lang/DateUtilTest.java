/*
 * Checks DateUtil's parsing, formatting and hour grids. grid parses both ends with the "yyyy-MM-dd
 * HH:mm" pattern, asks getRangeTime for points every group hours, and formats each as "dd HH:mm"
 * so a grid crossing midnight stays readable.
 */
package com.datastax.util.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DateUtilTest {

    private static Date at(String text) {
        return DateUtil.strToDate(text, "yyyy-MM-dd HH:mm");
    }

    private static List<String> grid(String start, String end, int group) {
        List<String> texts = new ArrayList<>();
        for (Date d : DateUtil.getRangeTime(at(start), at(end), group)) {
            texts.add(DateUtil.dateToStr(d, "dd HH:mm"));
        }
        return texts;
    }

    @Test
    public void testGridsParsingAndFormatting() {
        // 14:37 falls back to 12:00, the 3-hour step below it, and the grid runs past 20:10 to
        // 21:00.
        assertEquals(Arrays.asList("05 12:00", "05 15:00", "05 18:00", "05 21:00"), grid("2024-03-05 14:37", "2024-03-05 20:10", 3));
        // Month, day and hour without leading zeros or minutes still parse; an unmatched form such
        // as "5.3.2024" yields null.
        assertEquals(at("2024-03-05 14:00"), DateUtil.strToDate("2024-3-5 14"));
        assertEquals(at("2024-03-05 00:00"), DateUtil.strToDate("2024-03-05"));
        assertNull(DateUtil.strToDate("5.3.2024"));
        assertEquals("2024-03-05 14:00:00", DateUtil.dateToStr(at("2024-03-05 14:00")));
    }

    /**
     * The timeout stops the test if a grid never reaches its end.
     */
    @Test(timeout = 10000)
    public void testGridSteps() {
        // With step 5, 14:37 falls back to 10:00; getNextTime adds one step, so 12:00 plus 3 gives
        // 15:00.
        assertEquals(at("2024-03-05 10:00"), DateUtil.getPreTime(at("2024-03-05 14:37"), 5));
        assertEquals(at("2024-03-05 15:00"), DateUtil.getNextTime(at("2024-03-05 12:00"), 3));
        // group 5 does not divide 24: across midnight the grid passes the end's step
        assertEquals(Arrays.asList("05 20:00", "06 01:00", "06 06:00"), grid("2024-03-05 21:10", "2024-03-06 02:30", 5));
    }
}
