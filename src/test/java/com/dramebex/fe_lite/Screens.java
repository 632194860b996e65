package com.dramebex.fe_lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Drives the app as a user would: the settings screen, its menu, and the test it starts. */
final class Screens {
    private Screens() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity.MainPreferenceFragment settings(MainActivity activity) {
        return (MainActivity.MainPreferenceFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.PreferencesLayout);
    }

    /** The options menu item with this title, as MainActivity builds its menu. */
    static MenuItem menuItem(MainActivity activity, int title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** Start from the menu, then the question list that it opens. */
    static QuestionActivity startTest(MainActivity main) {
        main.onOptionsItemSelected(menuItem(main, R.string.menu_start));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }
}
