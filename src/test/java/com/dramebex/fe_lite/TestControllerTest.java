package com.dramebex.fe_lite;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestControllerTest {
    private DatabaseHelper helper;

    @Before
    public void session202112InFileOrder() {
        Screens.prefs().edit().putBoolean("category202112", true)
                .putString("num_list_preference", "80").putString("way_list_preference", "2").commit();
        TestController.create();
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (TestLog question : TestController.getQuestions()) {
            ids.add(question.id);
        }
        return ids;
    }

    /** Ids of session 202112 by their number in it. */
    private static List<Integer> in202112(int... numbers) {
        List<Integer> ids = new ArrayList<>();
        for (int number : numbers) {
            ids.add(202112000 + number);
        }
        return ids;
    }

    private TestLog stored(int id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        TestLog log = helper.findTestLog(db, id);
        db.close();
        return log;
    }

    @Test
    public void makeTestFiltersByStreaksAndMarks() {
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.updateTestLog(db, new TestLog(202112001, 2, 0, null, null, false));
        helper.updateTestLog(db, new TestLog(202112002, 1, 0, null, null, false));
        helper.updateTestLog(db, new TestLog(202112003, -1, 0, null, null, false));
        helper.updateTestLog(db, new TestLog(202112004, -3, 0, null, null, true));
        db.close();
        List<List<Integer>> expected = Arrays.asList(
                in202112(2, 3, 4, 5, 6, 7, 8),
                in202112(3, 4, 5, 6, 7, 8),
                in202112(3, 4, 5, 6, 7, 8),
                in202112(3, 4),
                in202112(1, 2, 3, 4, 5, 6, 7, 8),
                in202112(4));
        for (int find = 1; find <= 6; find++) {
            Screens.prefs().edit().putString("find_list_preference", String.valueOf(find)).commit();
            TestController.makeTest();
            assertEquals("find_list_preference " + find, expected.get(find - 1), ids());
        }
    }

    @Test
    public void makeTestFiltersByCategoryAndSessionAndCountsEachCategory() {
        Screens.prefs().edit().putBoolean("category2", false).putBoolean("category201301", true).commit();
        TestController.makeTest();
        List<Integer> expected = in202112(1, 3, 4, 6, 7, 8);
        expected.addAll(Arrays.asList(201301001, 201301002));
        assertEquals(expected, ids());
        assertEquals(5, TestController.getCategoryQuestionNum1());
        assertEquals(0, TestController.getCategoryQuestionNum2());
        assertEquals(3, TestController.getCategoryQuestionNum3());
    }

    @Test
    public void startClampsTheCountToTheQuestionsAvailable() {
        TestController.makeTest();
        TestController.start();
        assertEquals(8, TestController.getQuestionNum());
        assertEquals(8, TestController.getQuestionList().length);

        Screens.prefs().edit().putString("num_list_preference", "5").commit();
        TestController.start();
        assertEquals(5, TestController.getQuestionNum());
        assertEquals(in202112(1, 2, 3, 4, 5), ids());
    }

    @Test
    public void answersKeepAStreakAcrossTests() {
        Screens.prefs().edit().putString("num_list_preference", "5").commit();
        TestController.makeTest();
        TestController.start();
        // 202112001's answer is ウ (3).
        TestController.setCurrentAnswer(3);
        assertEquals(1, stored(202112001).result1);
        assertEquals("1/5(20.0%)", TestController.getCurrentTestResultSummaryString());

        TestController.start();
        assertEquals("0/5(0.0%)", TestController.getCurrentTestResultSummaryString());
        assertEquals("○ ", TestController.getCurrentPreviousTestStatusString().substring(0, 2));
        TestController.setCurrentAnswer(3);
        assertEquals(2, stored(202112001).result1);

        TestController.start();
        TestController.setCurrentAnswer(1);
        assertEquals(-1, stored(202112001).result1);
        TestController.start();
        TestController.setCurrentAnswer(2);
        assertEquals(-2, stored(202112001).result1);
        assertEquals(-1, stored(202112001).result2);
    }
}
