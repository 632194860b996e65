/*
 * Robolectric tests of taking a test once MainActivity has started it. On a handset a list row
 * opens ItemDetailActivity, whose answer, back, next, mark and result controls are driven by their
 * view ids; on a wide screen the same controls sit in QuestionActivity beside the list. Both
 * layouts use the static ItemDetailActivity.mViewPager to switch between the question page and the
 * explanation page. In file order the five questions are 202112001 to 202112005, which fixes every
 * URL and status the tests assert.
 */
package com.dramebex.fe_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    /**
     * Way 2 gives the questions in ans.txt order instead of at random, so row numbers line up with
     * ids.
     */
    @Before
    public void inFileOrder() {
        TestController.isFirst = false;
        Screens.prefs().edit().putString("way_list_preference", "2").commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String url(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    /**
     * Idling the main looper lets the work posted by the click run before the test reads the
     * views.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
     * surface here as a NullPointerException.
     */
    private static TextView row(Activity list, int position) {
        RecyclerView rows = list.findViewById(R.id.item_list);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content);
    }

    /**
     * Message text of the newest dialog, which is the result AlertDialog shown by the floating
     * button.
     */
    private static String resultDialog() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void takeATestOnAHandset() {
        QuestionActivity list = Screens.startTest(Screens.main());
        // Rows are numbered from 1, so position 1 reads 問2. The click goes to the row's parent
        // view rather than to the text.
        assertEquals("問2", row(list, 1).getText().toString());
        ((View) row(list, 1).getParent()).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();

        // Question 2 of ans.txt, 202112002: the answer is ア.
        assertEquals("file:///android_asset/questions/q_202112002.html", url(detail, R.id.webView1));
        // The status is position/total followed by the mark for this answer, which is － until
        // answered.
        assertEquals("2/5 －　", text(detail, R.id.statusTextView1));
        // A wrong answer and then the right one: the result line and the status both follow the
        // latest answer.
        click(detail, R.id.button2);
        assertEquals("✕　正解は,　ア です。", text(detail, R.id.resultTextView));
        click(detail, R.id.button1);
        assertEquals("○　正解は,　ア です。", text(detail, R.id.resultTextView));
        assertEquals("2/5 ○　", text(detail, R.id.statusTextView1));

        // Back clears the result line. On the first question back is disabled and next is enabled.
        click(detail, R.id.back_button1);
        assertEquals("", text(detail, R.id.resultTextView));
        assertEquals("file:///android_asset/questions/q_202112001.html", url(detail, R.id.webView1));
        assertFalse(detail.findViewById(R.id.back_button1).isEnabled());
        assertTrue(detail.findViewById(R.id.next_button1).isEnabled());

        // The explanation page: its next moves on and brings the pager back to the question.
        ItemDetailActivity.mViewPager.setCurrentItem(1);
        assertEquals("file:///android_asset/answers/a_202112001.html", url(detail, R.id.webView2));
        // Next on the explanation page moves to question 2 and sets the pager back to page 0, the
        // question page.
        click(detail, R.id.next_button2);
        assertEquals(0, ItemDetailActivity.mViewPager.getCurrentItem());
        assertEquals("file:///android_asset/questions/q_202112002.html", url(detail, R.id.webView1));

        // The two mark boxes mirror each other, and the mark for 202112002 is written to test_log
        // straight away.
        click(detail, R.id.markCheckBox1);
        assertTrue(((CheckBox) detail.findViewById(R.id.markCheckBox2)).isChecked());
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();
        assertTrue(helper.findTestLog(db, 202112002).mark);
        db.close();

        // Three taps on next from question 2 reach question 5, the last, where next is disabled.
        for (int i = 0; i < 3; i++) {
            click(detail, R.id.next_button1);
        }
        assertFalse(detail.findViewById(R.id.next_button1).isEnabled());

        // Only question 2 ended correct, so 1 of 5 gives 20.0%.
        click(detail, R.id.fab);
        assertEquals("1/5(20.0%)", resultDialog());

        // Up to the list: a new list shows the marked question in the accent colour.
        Intent up = NavUtils.getParentActivityIntent(detail);
        // Up leads to QuestionActivity. The rebuilt list draws the marked 202112002 in the accent
        // colour and the unmarked first row in black.
        assertEquals(QuestionActivity.class.getName(), up.getComponent().getClassName());
        QuestionActivity back = Robolectric.buildActivity(QuestionActivity.class, up).setup().get();
        int accent = ContextCompat.getColor(back, R.color.colorAccent);
        assertEquals(accent, row(back, 1).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(back, R.color.black), row(back, 0).getCurrentTextColor());
    }

    /**
     * A 1000dp-wide screen gets the two-pane layout. The pager lives in QuestionActivity itself,
     * the first question shows at once, and a row click loads its question in place instead of
     * starting an activity.
     */
    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    public void twoPanesShowTheListBesideTheQuestion() {
        QuestionActivity list = Screens.startTest(Screens.main());
        assertSame(list.findViewById(R.id.container), ItemDetailActivity.mViewPager);
        assertEquals("1/5 －　", text(list, R.id.statusTextView1));

        ((View) row(list, 1).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("file:///android_asset/questions/q_202112002.html", url(list, R.id.webView1));
        assertEquals("2/5 －　", text(list, R.id.statusTextView1));

        // Answering updates the list beside the question: that row's sub_content now starts with
        // ○.
        click(list, R.id.button1);
        TextView answered = ((View) row(list, 1).getParent()).findViewById(R.id.sub_content);
        assertTrue(answered.getText().toString().startsWith("○"));

        // fab2 is this layout's result button.
        click(list, R.id.fab2);
        assertEquals("1/5(20.0%)", resultDialog());
    }
}
