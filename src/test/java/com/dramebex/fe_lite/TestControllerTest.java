/*
 * Unit tests of TestController's static state over the packaged ans.txt and the test_log table.
 * makeTest builds the selection from the skip type, categories and sessions in the preferences;
 * start takes the requested count from that selection; and setCurrentAnswer stores each answer's
 * streak. The tests call create, makeTest, start and then answer, in that order. answerFile swaps
 * in another ans.txt by giving MyApp's instance a context whose assets come from a temporary zip.
 */
package com.dramebex.fe_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TestControllerTest {
    private DatabaseHelper helper;

    /**
     * Session 202112 has 8 questions, so a count of 80 lets the whole selection through. Making
     * type 2 keeps ans.txt order, so the expected id lists are exact.
     */
    @Before
    public void session202112InFileOrder() {
        Screens.prefs().edit().putBoolean("category202112", true)
                .putString("num_list_preference", "80").commit();
        TestController.create();
        TestController.setMakingType(2);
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

    /**
     * Reads one row by id, or null if there is none, on a database it opens and closes itself.
     */
    private TestLog stored(int id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        TestLog log = helper.findTestLog(db, id);
        db.close();
        return log;
    }

    /** Has TestController read these lines as its ans.txt. */
    private static void answerFile(String lines) throws IOException {
        // The zip holds ans.txt under assets/, so an AssetManager pointed at the zip serves it as
        // ans.txt.
        File apk = File.createTempFile("answers", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ans.txt"));
            zip.write(lines.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // onCreate stores this subclass as MyApp's instance. create, run again afterwards, then
        // reads the zip's ans.txt through its application context.
        new MyApp() {
            @Override
            public Context getApplicationContext() {
                return context;
            }
        }.onCreate();
        TestController.create();
    }

    @Test
    public void columnsAfterTheAnswerAreIgnored() throws IOException {
        // The first line has a fourth column and the second only three, yet both load. The third
        // column is the answer, so answering 3 to 202112001 scores result1 1.
        answerFile("202112001\t1\t3\t2021\n202112002\t2\t1\n");
        TestController.makeTest();
        TestController.start();
        TestController.setCurrentAnswer(3);
        assertEquals(in202112(1, 2), ids());
        assertEquals(1, stored(202112001).result1);
    }

    @Test
    public void randomOrderDrawsFromTheWholeSelection() throws IOException {
        StringBuilder lines = new StringBuilder();
        for (int session = 202111; session <= 202112; session++) {
            for (int number = 1; number <= 999; number++) {
                lines.append(session * 1000 + number).append("\t1\t1\n");
            }
        }
        answerFile(lines.toString());
        Screens.prefs().edit().putBoolean("category202111", true).commit();
        TestController.setMakingType(1);
        // 80 of 1998 questions, the first 999 of session 202111.
        TestController.makeTest();
        int from202112 = 0;
        for (int id : ids()) {
            from202112 += id / 1000 == 202112 ? 1 : 0;
        }
        // A draw taken only from the front of the selection would give all 80 from 202111, so the
        // test requires more than one from 202112.
        assertTrue(from202112 + " of 80 from session 202112", from202112 > 1);
    }

    @Test
    public void makeTestFiltersByStreaksAndMarks() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // TestLog fields in order: id, result1, result2, two dates, mark. 001 was right twice
        // running (2), 002 right once (1), 003 wrong once (-1), and 004 wrong three times and
        // marked; 005 to 008 have no row.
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
        // Skip type 1 drops only the streak of 2. Types 2 and 3 also drop 002's 1. Type 4 keeps
        // only negative results, 5 keeps all, and 6 keeps only the marked. Unanswered questions
        // pass types 1 to 3 and 5.
        for (int find = 1; find <= 6; find++) {
            TestController.setSkipType(find);
            TestController.makeTest();
            assertEquals("find_list_preference " + find, expected.get(find - 1), ids());
        }
    }

    @Test
    public void makeTestFiltersByCategoryAndSessionAndCountsEachCategory() {
        // Unchecking category 2 drops 202112002 and 202112005. Session 201301 adds one question of
        // category 1 and one of category 3, so the counts go from 4 and 2 to 5 and 3, and category
        // 2 counts 0.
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
        // start clamps the count of 80 to the 8 questions in the selection.
        TestController.makeTest();
        TestController.start();
        assertEquals(8, TestController.getQuestionNum());
        assertEquals(8, TestController.getQuestionList().length);

        // start rereads the count each time without a new makeTest and takes the first 5 in file
        // order.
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
        // The right answer starts a streak at 1 and scores 1 of 5, or 20.0%.
        assertEquals(1, stored(202112001).result1);
        assertEquals("1/5(20.0%)", TestController.getCurrentTestResultSummaryString());

        // A new start zeroes the score and shows the last result, ○ for the stored 1; a second
        // right answer raises the streak to 2.
        TestController.start();
        assertEquals("0/5(0.0%)", TestController.getCurrentTestResultSummaryString());
        assertEquals("○ ", TestController.getCurrentPreviousTestStatusString().substring(0, 2));
        TestController.setCurrentAnswer(3);
        assertEquals(2, stored(202112001).result1);

        // A wrong answer after a streak of 2 starts over at -1, and another makes -2. result2
        // keeps the value result1 had before the latest answer, -1.
        TestController.start();
        TestController.setCurrentAnswer(1);
        assertEquals(-1, stored(202112001).result1);
        TestController.start();
        TestController.setCurrentAnswer(2);
        assertEquals(-2, stored(202112001).result1);
        assertEquals(-1, stored(202112001).result2);
    }
}
