/*
 * DatabaseHelper keeps one test_log row per id, inserting on the first update and overwriting
 * after that, and TestLog renders the previous result as a mark and a short date.
 */
package com.dramebex.fe_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestLogTest {

    @Test
    public void updateTestLogInsertsANewIdAndUpdatesAKnownOne() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertNull(helper.findTestLog(db, 7));

        // Two updates for id 7 leave one row holding the second. toString joins id, result1,
        // result2, the two dates and the mark with |.
        helper.updateTestLog(db, new TestLog(7, 1, 0, "2021-12-01 10:20:30", null, false));
        helper.updateTestLog(db, new TestLog(7, -1, 1, "2021-12-02 10:20:30", "2021-12-01 10:20:30", true));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "test_log"));
        assertEquals("7|-1|1|2021-12-02 10:20:30|2021-12-01 10:20:30|true", helper.findTestLog(db, 7).toString());
        db.close();
    }

    @Test
    public void previousResultShowsItsMarkAndDateOnlyWithADate() {
        // result2 picks the mark (2 ◎, 1 ○, -1 ✕, 0 －), and date2 loses its century and seconds,
        // so 2021-12-01 10:20:30 shows as 21-12-01 10:20. With no date2 the mark is －, whatever
        // result2 holds.
        String date = "2021-12-01 10:20:30";
        assertEquals("◎ 21-12-01 10:20", new TestLog(1, 0, 2, null, date, false).getCurrentPreviousTestStatusString());
        assertEquals("○ 21-12-01 10:20", new TestLog(1, 0, 1, null, date, false).getCurrentPreviousTestStatusString());
        assertEquals("✕ 21-12-01 10:20", new TestLog(1, 0, -1, null, date, false).getCurrentPreviousTestStatusString());
        assertEquals("－ 21-12-01 10:20", new TestLog(1, 0, 0, null, date, false).getCurrentPreviousTestStatusString());
        assertEquals("－ ", new TestLog(1, 0, 2, null, null, false).getCurrentPreviousTestStatusString());
    }
}
