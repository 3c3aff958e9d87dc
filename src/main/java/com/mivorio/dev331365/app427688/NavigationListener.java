/*
 * Reacting to the action bar's list navigation, picking the entry at currentIndex does nothing and
 * returns false. Any other entry looks up a class name by position in a resource array and
 * launches it with that position's title.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

/**
 * Opens the screen chosen in the action bar's list navigation.
 */
final class NavigationListener implements ActionBar.OnNavigationListener {
    private final Activity activity;
    private final int currentIndex;

    NavigationListener(Activity activity, int currentIndex) {
        this.activity = activity;
        this.currentIndex = currentIndex;
    }

    @Override
    public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (itemPosition == currentIndex)
            return false;
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // A position past the end of the array launches nothing but still returns true.
        if (itemPosition < classes.length)
            ActivityLauncher.launchByName(activity, classes[itemPosition], ActionBarHelper.getAppTitle(activity, itemPosition));
        return true;
    }
}
