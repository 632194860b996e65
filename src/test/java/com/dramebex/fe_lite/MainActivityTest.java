/*
 * Robolectric tests that drive MainActivity through Screens as a user would: the settings
 * fragment's summaries and per-category question counts, the fallback to session 202112 when no
 * category is chosen, and the start, exit and about menu items. Some preferences are changed on
 * the fragment's own Preference objects, so the screen reacts while it is open. Others are written
 * to SharedPreferences before the activity is built, so its creation reads them.
 * TestController.isFirst is static, so each test resets it first.
 */
package com.dramebex.fe_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test. With isFirst false MainActivity opens no about page, so the only
     * started activity a test finds is the one its own action starts.
     */
    @Before
    public void notFirstStart() {
        TestController.isFirst = false;
    }

    private static String summary(MainActivity.MainPreferenceFragment settings, String key) {
        // A missing key or a preference without a summary fails here with a NullPointerException
        // rather than an assertion message.
        return settings.findPreference(key).getSummary().toString();
    }

    @Test
    public void startsOnTheSettingsScreen() {
        MainActivity activity = Screens.main();
        assertNotNull(Screens.settings(activity));
        assertEquals("出題の設定", activity.getTitle().toString());
    }

    @Test
    public void settingsShowSummariesAndCountsThatFollowEachChange() {
        MainActivity.MainPreferenceFragment settings = Screens.settings(Screens.main());
        // Defaults on a fresh install: 5 questions, random order, and skipping questions answered
        // right twice in a row.
        assertEquals("5問", summary(settings, "num_list_preference"));
        assertEquals("ランダムに出題", summary(settings, "way_list_preference"));
        assertEquals("◎（直近2回連続正解）の問題を除く", summary(settings, "find_list_preference"));
        // Session 202112 alone (the fallback): four, two and two questions in ans.txt.
        assertEquals("4", summary(settings, "category1"));
        assertEquals("2", summary(settings, "category2"));
        assertEquals("2", summary(settings, "category3"));

        ((ListPreference) settings.findPreference("num_list_preference")).setValue("10");
        ((ListPreference) settings.findPreference("way_list_preference")).setValue("2");
        ((ListPreference) settings.findPreference("find_list_preference")).setValue("4");
        // Each setValue updates its own summary and recounts. Under よく間違える問題 only questions whose
        // last answer was wrong count, and a fresh database has none, so category1 drops from 4 to
        // 0.
        assertEquals("10問", summary(settings, "num_list_preference"));
        assertEquals("順番に出題", summary(settings, "way_list_preference"));
        assertEquals("よく間違える問題", summary(settings, "find_list_preference"));
        assertEquals("0", summary(settings, "category1"));

        ((ListPreference) settings.findPreference("find_list_preference")).setValue("5");
        ((CheckBoxPreference) settings.findPreference("category2")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("category202111")).setChecked(true);
        // With all questions allowed again, an unchecked category counts 0. Adding session 202111
        // to 202112 raises category1 from 4 to 5 and category3 from 2 to 3.
        assertEquals("全ての問題", summary(settings, "find_list_preference"));
        assertEquals("5", summary(settings, "category1"));
        assertEquals("0", summary(settings, "category2"));
        assertEquals("3", summary(settings, "category3"));
    }

    @Test
    public void settingsFallBackWhenNothingIsSelected() {
        // With every category unchecked and no session chosen, MainActivity writes all three
        // categories and session 202112 back as checked.
        Screens.prefs().edit().putBoolean("category1", false).putBoolean("category2", false)
                .putBoolean("category3", false).commit();
        Screens.main();
        assertTrue(Screens.prefs().getBoolean("category1", false));
        assertTrue(Screens.prefs().getBoolean("category2", false));
        assertTrue(Screens.prefs().getBoolean("category3", false));
        assertTrue(Screens.prefs().getBoolean("category202112", false));
    }

    @Test
    public void settingsKeepAChosenSessionWithoutTheFallback() {
        // A chosen session suppresses the fallback: 202112 stays unset, and category1 counts the
        // one such question in 202111 alone.
        Screens.prefs().edit().putBoolean("category202111", true).commit();
        MainActivity.MainPreferenceFragment settings = Screens.settings(Screens.main());
        assertFalse(Screens.prefs().getBoolean("category202112", false));
        assertEquals("1", summary(settings, "category1"));
    }

    @Test
    public void startOpensTheQuestionList() {
        // Five rows, the default count; the list's adapter and TestController's question array
        // agree.
        QuestionActivity list = Screens.startTest(Screens.main());
        RecyclerView rows = list.findViewById(R.id.item_list);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals(5, TestController.getQuestions().length);
    }

    @Test
    public void startWithNoQuestionSelectedStaysWithAMessage() {
        // Selection 6 takes only marked questions, and a fresh database has none, so start shows a
        // toast and starts nothing.
        Screens.prefs().edit().putString("find_list_preference", "6").commit();
        MainActivity activity = Screens.main();
        activity.onOptionsItemSelected(Screens.menuItem(activity, R.string.menu_start));
        assertEquals("問題が選択されていません。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = Screens.main();
        activity.onOptionsItemSelected(Screens.menuItem(activity, R.string.menu_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsThePageAndCloses() {
        MainActivity activity = Screens.main();
        activity.onOptionsItemSelected(Screens.menuItem(activity, R.string.menu_about));
        // The about item starts AboutActivity. Building that activity from the intent checks that
        // it loads about.html from the assets and that its close button finishes it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        WebView page = about.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        about.findViewById(R.id.close_button).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutOpensOnceOnFirstStart() {
        // The main looper runs for a second before the test looks for the about page. A second
        // MainActivity built in the same test starts none, so the page opens only once.
        TestController.isFirst = true;
        MainActivity first = Screens.main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity second = Screens.main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
