/*
 * Drives the dashboard under Robolectric with the host glue in place and checks four things: the
 * list of screens with an icon that arrives after loading, the banner slot left hidden, the about
 * dialog from the options menu, and the share chooser, whose two rows come from the two share
 * targets the host registers. A fresh dashboard is built before every test.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Dashboard_000 dashboard;

    @Before
    public void start() {
        // Must run before the activity is built, so the server and share targets exist when it
        // sets itself up; it also clears the served bodies and service instances of an earlier
        // test.
        Host.install();
        // setup() takes the activity through create, start and resume to visible, so the list has
        // laid-out rows that getChildAt can return.
        ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        dashboard = controller.get();
    }

    @Test
    public void listsTheScreensWithTheirIcons() throws Exception {
        ListView list = dashboard.getListView();
        assertEquals(12, list.getCount());
        assertEquals("News", list.getItemAtPosition(0));
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.icon);
        // The icon is set after the main thread has moved on, so poll: up to 50 rounds of a 20 ms
        // sleep plus Host.idle(), about a second in all, stopping as soon as a drawable is set.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void bannerSlotStaysHiddenWhenNoAdIsServed() {
        View adView = dashboard.findViewById(R.id.adView);
        assertNotNull(adView);
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        // onOptionsItemSelected takes ActionBarSherlock's MenuItem, so the Robolectric item with
        // the about id is wrapped to match.
        MenuItem about = new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.about));
        assertTrue(dashboard.onOptionsItemSelected(about));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dashboard.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
    }

    /**
     * Depth-first search of a view tree for the first ActivityChooserView; returns null when the
     * tree holds none.
     */
    private static ActivityChooserView chooser(View view) {
        if (view instanceof ActivityChooserView)
            return (ActivityChooserView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActivityChooserView found = chooser(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void shareListShowsWholeLabelsAndShares() {
        ActivityChooserView view = chooser(dashboard.getWindow().getDecorView());
        // Clicking the chooser's second child opens its popup list; idling the main looper lets
        // the popup lay out its rows before they are read.
        view.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = view.getListPopupWindow().getListView();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.abs__title);
            // A label at least as wide as its measured text shows that text uncut.
            assertTrue(label.getWidth() >= label.getPaint().measureText(label.getText().toString()));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    @Test
    public void shareRanksTheMostChosenTargetFirst() {
        ShareActionProvider provider = new ShareActionProvider(dashboard);
        provider.setShareHistoryFileName("test_history.xml");
        provider.setShareIntent(ShareIntentFactory.createShareIntent(dashboard));
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        assertEquals(2, view.adapter.getCount());
        String second = view.model.getActivity(1).activityInfo.packageName;
        // Choosing the target at index 1 returns its send intent and records the choice, which
        // moves that target ahead of the one never chosen, to index 0.
        Intent chosen = view.model.chooseActivity(1);
        assertEquals(second, chosen.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        assertEquals(second, view.model.getActivity(0).activityInfo.packageName);
    }
}
