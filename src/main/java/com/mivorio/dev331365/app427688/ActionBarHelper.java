/*
 * Static helpers that set up a screen's action bar and handle its menu items. A screen's index
 * comes from matching its class's simple name against activity_000_classes. That index then picks
 * its title from activity_000_titles and the selected entry of the list navigation, so the two
 * arrays must stay in the same order. Selection only takes effect after setupNavigation has put
 * the bar in list mode.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the action bar of the screens: titles, up button and the list navigation over the
 * activity_000 screens.
 */
final class ActionBarHelper {
    /**
     * Returns the index of the calling screen in activity_000_classes, or -1.
     */
    static int getNavigationIndex(Context context) {
        // Only the simple name is compared, so the entries of activity_000_classes hold bare class
        // names, not package-qualified ones.
        String name = context.getClass().getSimpleName();
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].equals(name))
                return i;
        }
        // -1 marks a screen that is not listed; selectNavigationItem ignores it and getAppTitle
        // falls back to the app name for it.
        return -1;
    }

    static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // Enabling the home button together with the up arrow lets taps on it reach
        // handleOptionsItem as android.R.id.home.
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Shows the screen titles as list navigation with index selected; choosing another entry
     * opens that screen.
     */
    static void setupNavigation(Activity activity, ActionBar actionBar, int index) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
                R.layout.sherlock_spinner_item, activity.getResources().getStringArray(R.array.activity_000_titles));
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        // List mode is set before the selection below, because selectNavigationItem does nothing
        // in any other mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new NavigationListener(activity, index));
        selectNavigationItem(actionBar, index);
    }

    static void selectNavigationItem(ActionBar actionBar, int index) {
        if (index >= 0 && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
            actionBar.setSelectedNavigationItem(index);
    }

    static String getAppTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // Example: with three titles, index 2 gives the third title, while -1 or 3 gives app_name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    /**
     * Handles the items of default_options_menu and the home button.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            // Up always starts the dashboard through a fresh intent rather than using the parent
            // that getParentActivityName returns.
            activity.startActivity(Dashboard_000.createIntent(activity));
            return true;
        }
        return false;
    }

    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
