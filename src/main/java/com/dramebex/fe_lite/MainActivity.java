/*
 * Hosts the settings screen where the user picks which questions to practise, and starts a session
 * from the action bar. MainActivity places a MainPreferenceFragment, kept in a static field, into
 * the layout. The fragment listens for shared-preference changes, refreshes the list summaries and
 * calls TestController to rebuild the question set and show a count for each category. The start
 * menu item unregisters that listener, calls TestController.start and opens QuestionActivity only
 * when the question count is positive; otherwise it registers the listener again. The fragment's
 * onResume also registers the listener again when the screen returns.
 */
package com.dramebex.fe_lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    static boolean isFirst = true;
    /**
     * This field is static so that start() and the fragment's onResume unregister and register the
     * same listener object. Each onCreate replaces it with the newest fragment.
     */
    static MainPreferenceFragment instance_MainPreferenceFragment;
    CheckBox category1 = null;
    CheckBox category2 = null;
    CheckBox category3 = null;
    CheckBox show_test_log = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display from turning off while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setTitle(R.string.title_activity_main);
        instance_MainPreferenceFragment = new MainPreferenceFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.PreferencesLayout, instance_MainPreferenceFragment)
                .commit();

        setupActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ログへ画面へ名前を設定
        Log.i("FE_Lite", "Setting screen name: " + "main");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // The items are added in code with string titles because onOptionsItemSelected routes on
        // the title text, not on item ids.
        MenuItem start = menu.add(R.string.menu_start);
        start.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItem exit = menu.add(R.string.menu_exit);
        exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItem about = menu.add(R.string.menu_about).setIcon(R.mipmap.ic_action_about);
        about.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title = item.getTitle().toString();
        start(title);
        // Returning false lets the default handling of the item run as well.
        return false;
    }

    public void start(String title) {
        Resources r = this.getResources();
        SharedPreferences gPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Listening stops before navigating away. It starts again in the fragment's onResume or,
        // when nothing can start, in the else branch below.
        gPrefs.unregisterOnSharedPreferenceChangeListener(instance_MainPreferenceFragment);
        if (title.equals(r.getString(R.string.menu_start))) {
            TestController.start();
            // A count of zero means the current filters selected nothing, so the user stays on
            // this screen and a toast says that no questions are selected.
            if (TestController.getQuestionNum() > 0) {
                Intent intent = new Intent(this, QuestionActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "問題が選択されていません。", Toast.LENGTH_LONG).show();
                // Registers the listener again by hand, because no other activity opens that would
                // make the fragment's onResume do it.
                gPrefs.registerOnSharedPreferenceChangeListener(instance_MainPreferenceFragment);
            }
        } else if (title.equals(r.getString(R.string.menu_exit))) {
            this.finish();
        } else if (title.equals(r.getString(R.string.menu_about))) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
    }

    public static class MainPreferenceFragment extends PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Runs 500 ms after the fragment is created. TestController.isFirst gates it, so the about
         * screen opens only while that flag is true.
         */
        private final Runnable delayFunc = new Runnable() {
            @Override
            public void run() {
                if (TestController.isFirst == true) {
                    Intent intent = new Intent(getActivity().getApplication(), AboutActivity.class);
                    // The flag is cleared before the activity starts, so a later recreation of the
                    // fragment does not open the about screen again.
                    TestController.isFirst = false;
                    startActivity(intent);
                }
            }
        };

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // The delay is posted on the main looper because the task starts an activity from the
            // UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(delayFunc, 500);
            // TestController.create runs before the updateControls call at the end of onCreate,
            // which then calls makeTest.
            TestController.create();


            // Registering here means the setChecked calls further down can already reach
            // onSharedPreferenceChanged.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

            ListPreference listPreference =
                    findPreference("num_list_preference");
            //表示名を取得。
            String qn = listPreference.getSharedPreferences().getString("num_list_preference", "5");
            // The stored value, or "5" when none is stored, is written back into the list so that
            // the selection and the summary agree.
            listPreference.setValue(qn);
            // A stored value of "10" gives the summary "10問".
            listPreference.setSummary(String.format("%s問", qn));

            ListPreference listPreferenceWay =
                    findPreference("way_list_preference");
            //表示名を取得。
            String way = listPreferenceWay.getSharedPreferences().getString("way_list_preference", "1");
            listPreferenceWay.setValue(way);
            // Only "1" selects the random-order label; any other stored value shows the in-order
            // label.
            if (way.equals("1")) {
                listPreferenceWay.setSummary("ランダムに出題");
            } else {
                listPreferenceWay.setSummary("順番に出題");
            }

            ListPreference listPreferenceFind =
                    findPreference("find_list_preference");
            //表示名を取得。
            String findvalue = listPreferenceFind.getSharedPreferences().getString("find_list_preference", "1");
            listPreferenceFind.setValue(findvalue);
            // Only "1" is compared exactly; the other cases test the last character, so "12" would
            // show the label for 2. A value ending in none of 2 to 6 leaves the summary unchanged.
            if (findvalue.equals("1")) {
                listPreferenceFind.setSummary("◎（直近2回連続正解）の問題を除く");
            } else if (findvalue.endsWith("2")) {
                listPreferenceFind.setSummary("\u25ef（直近正解）の問題を除く");
            } else if (findvalue.endsWith("3")) {
                listPreferenceFind.setSummary("×（不正解）と未出題の問題");
            } else if (findvalue.endsWith("4")) {
                listPreferenceFind.setSummary("よく間違える問題");
            } else if (findvalue.endsWith("5")) {
                listPreferenceFind.setSummary("全ての問題");
            } else if (findvalue.endsWith("6")) {
                listPreferenceFind.setSummary("マークした問題のみ出題");
            }

            CheckBoxPreference category1 =
                    findPreference("category1");
            CheckBoxPreference category2 =
                    findPreference("category2");
            CheckBoxPreference category3 =
                    findPreference("category3");
            // After this block at least one of the three main categories is checked; if none was,
            // all three are turned on.
            if (!category1.isChecked() &&
                    !category2.isChecked() &&
                    !category3.isChecked()
                    ) {
                category1.setChecked(true);
                category2.setChecked(true);
                category3.setChecked(true);
            }

            CheckBoxPreference category202111 =
                    findPreference("category202111");
            CheckBoxPreference category202112 =
                    findPreference("category202112");
            CheckBoxPreference category202011 =
                    findPreference("category202011");
            CheckBoxPreference category202012 =
                    findPreference("category202012");
            CheckBoxPreference category202013 =
                    findPreference("category202013");
            CheckBoxPreference category202014 =
                    findPreference("category202014");
            CheckBoxPreference category201901 =
                    findPreference("category201901");
            CheckBoxPreference category201902 =
                    findPreference("category201902");
            CheckBoxPreference category201801 =
                    findPreference("category201801");
            CheckBoxPreference category201802 =
                    findPreference("category201802");
            CheckBoxPreference category201701 =
                    findPreference("category201701");
            CheckBoxPreference category201702 =
                    findPreference("category201702");
            CheckBoxPreference category201601 =
                    findPreference("category201601");
            CheckBoxPreference category201602 =
                    findPreference("category201602");
            CheckBoxPreference category201501 =
                    findPreference("category201501");
            CheckBoxPreference category201502 =
                    findPreference("category201502");
            CheckBoxPreference category201401 =
                    findPreference("category201401");
            CheckBoxPreference category201402 =
                    findPreference("category201402");
            CheckBoxPreference category201301 =
                    findPreference("category201301");
            CheckBoxPreference category201302 =
                    findPreference("category201302");
            // nothing selected: fall back to category202112 only
            if (!category202111.isChecked() && !category202112.isChecked() &&
                    !category202011.isChecked() &&
                    !category202012.isChecked() &&
                    !category202013.isChecked() &&
                    !category202014.isChecked() &&
                    !category201901.isChecked() &&
                    !category201902.isChecked() &&
                    !category201801.isChecked() &&
                    !category201802.isChecked() &&
                    !category201701.isChecked() &&
                    !category201702.isChecked() &&
                    !category201601.isChecked() &&
                    !category201602.isChecked() &&
                    !category201501.isChecked() &&
                    !category201502.isChecked() &&
                    !category201401.isChecked() &&
                    !category201402.isChecked() &&
                    !category201301.isChecked() &&
                    !category201302.isChecked()
            ) {
                // The false writes only restate the unchecked state found by the test above;
                // category202112 is the only box that changes.
                category202111.setChecked(false);
                category202112.setChecked(true);
                category202011.setChecked(false);
                category202012.setChecked(false);
                category202013.setChecked(false);
                category202014.setChecked(false);
                category201901.setChecked(false);
                category201902.setChecked(false);
                category201801.setChecked(false);
                category201802.setChecked(false);
                category201701.setChecked(false);
                category201702.setChecked(false);
                category201601.setChecked(false);
                category201602.setChecked(false);
                category201501.setChecked(false);
                category201502.setChecked(false);
                category201401.setChecked(false);
                category201402.setChecked(false);
                category201301.setChecked(false);
                category201302.setChecked(false);
            }

            // The default true means a fresh install shows the test log; the checkbox is set from
            // the stored value so the two agree.
            boolean show_test_log =
                    listPreferenceFind.getSharedPreferences().getBoolean("show_test_log", true);
            CheckBoxPreference checkBoxPreference =
                    findPreference("show_test_log");
            checkBoxPreference.setChecked(show_test_log);

            // updateControls runs once all the defaults above are settled, so the counts reflect
            // the final selection.
            updateControls();
            Configuration conf = this.getResources().getConfiguration();
            // Locks the activity to the orientation it was created in, so rotating the device does
            // not switch the layout.
            if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else
                if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            super.onResume();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registers the static instance, which is this fragment unless MainActivity has
            // created another since. Registering an already registered listener adds no second
            // callback.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(instance_MainPreferenceFragment);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * Shared Preferences changed call back
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences,
                                              String key) {
            // Called for every changed key. Only the three list keys update summaries, but every
            // change, including a category checkbox, reaches updateControls.
            Log.d("FE_Lite", "onSharedPreferenceChanged=" + key);
            if (key.equals("num_list_preference")) {
                ListPreference listPref =
                        findPreference("num_list_preference");
                // The summary falls back to "5" when nothing is stored, matching the default in
                // onCreate.
                listPref.setSummary(String.format("%s問",
                        listPref.getSharedPreferences().getString("num_list_preference", "5")));
            }
            if (key.equals("way_list_preference")) {
                ListPreference listPref =
                        findPreference("way_list_preference");
                String way = listPref.getSharedPreferences().getString("way_list_preference", "1");
                if (way.equals("1")) {
                    listPref.setSummary("ランダムに出題");
                } else {
                    listPref.setSummary("順番に出題");
                }
            }
            if (key.equals("find_list_preference")) {
                ListPreference listPref =
                        findPreference("find_list_preference");
                //表示名を取得。
                String value = listPref.getSharedPreferences().getString("find_list_preference", "1");
                // Uses the same value-to-label mapping as onCreate, so both places must change
                // together.
                if (value.equals("1")) {
                    listPref.setSummary("◎（直近2回連続正解）の問題を除く");
                } else if (value.endsWith("2")) {
                    listPref.setSummary("\u25ef（直近正解）の問題を除く");
                } else if (value.endsWith("3")) {
                    listPref.setSummary("×（不正解）と未出題の問題");
                } else if (value.endsWith("4")) {
                    listPref.setSummary("よく間違える問題");
                } else if (value.endsWith("5")){
                    listPref.setSummary("全ての問題");
                } else if (value.endsWith("6")){
                    listPref.setSummary("マークした問題のみ出題");
                }
            }

            // Every change to a filter or category rebuilds the test and refreshes the counts.
            updateControls();
        }

        void updateControls() {
            // Unregistering while working keeps any preference write made in between from calling
            // back into onSharedPreferenceChanged and recursing. The listener is registered again
            // at the end.
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            Log.d("FE_Lite", "updateControls");
            // makeTest must run before the count getters below so that they reflect the current
            // settings.
            TestController.makeTest();
            CheckBoxPreference category1 =
                    findPreference("category1");
            // The null checks let the method run even if the preference screen has no such key. An
            // unchecked category shows "0" instead of its count.
            if (category1 != null) {
                if (category1.isChecked()) {
                    // Formatting with Locale.JAPAN gives plain ASCII digits, for example 42
                    // becomes "42", whatever the device locale.
                    category1.setSummary(String.format(Locale.JAPAN, "%d", TestController.getCategoryQuestionNum1()));
                } else {
                    category1.setSummary("0");
                }
            }
            CheckBoxPreference category2 =
                    findPreference("category2");
            if (category2 != null) {
                if (category2.isChecked()) {
                    category2.setSummary(String.format(Locale.JAPAN, "%d", TestController.getCategoryQuestionNum2()));
                } else {
                    category2.setSummary("0");
                }
            }
            CheckBoxPreference category3 =
                    findPreference("category3");
            if (category3 != null) {
                if (category3.isChecked()) {
                    category3.setSummary(String.format(Locale.JAPAN, "%d", TestController.getCategoryQuestionNum3()));
                } else {
                    category3.setSummary("0");
                }
            }

            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }
    }

}
