/*
 * Finds the launcher activity by asking the package manager for this app's MAIN and LAUNCHER
 * activities, builds it, lets the host finish what it set going, then prints the action bar title
 * and the visible text of its content view. When the open property names a dashboard row, the
 * intent the tap started is read back from Robolectric and its activity built and printed the same
 * way. The last screen built is the one drawn to the picture.
 */
package com.mivorio.dev331365.app427688;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command: starts the manifest's launcher activity with the host glue in place, prints
 * what the screen shows and writes its picture to target/screen.png. With -Dopen="title" it taps
 * that dashboard row and does the same for the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Host.install();
        // Limiting the query to the app's own package keeps it to the activities its manifest
        // declares as launchers.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is used; with none, get(0) throws.
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Host.idle() runs the main queue and the started services until quiet, so what is printed
        // is the loaded screen.
        Host.idle();
        show(activity);
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            int position = -1;
            // If several rows share the title, the last one is tapped.
            for (int i = 0; i < list.getCount(); i++)
                if (open.equals(list.getItemAtPosition(i)))
                    position = i;
            if (position < 0) {
                System.out.println("No dashboard row is titled \"" + open + "\".");
            } else {
                System.out.println("Tapping \"" + open + "\"...");
                list.performItemClick(list.getChildAt(position), position, position);
                Host.idle();
                // Robolectric records startActivity rather than launching, so the next screen is
                // built here from the recorded intent, which keeps its extras.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    System.out.println("No screen opened.");
                } else {
                    Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(nextCls, next).setup().get();
                    Host.idle();
                    show(activity);
                }
            }
        }
        picture(activity);
    }

    private static void show(Activity activity) {
        CharSequence title = activity.getTitle();
        ActionBar bar = null;
        if (activity instanceof SherlockListActivity)
            bar = ((SherlockListActivity) activity).getSupportActionBar();
        else if (activity instanceof SherlockActivity)
            bar = ((SherlockActivity) activity).getSupportActionBar();
        // In list navigation mode the printed title is ActionBarHelper's app title for the
        // selected index; otherwise it is the bar's own title.
        if (bar != null)
            title = bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST
                    ? ActionBarHelper.getAppTitle(activity, bar.getSelectedNavigationIndex()) : bar.getTitle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": action bar \"" + title + "\"");
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Only laid-out rows are printed, each numbered by its adapter position: the first
            // visible position plus the child index.
            for (int i = 0; i < list.getChildCount(); i++)
                System.out.println(indent + "row " + (list.getFirstVisiblePosition() + i) + ": " + texts(list.getChildAt(i)));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println(indent + text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        }
    }

    /**
     * Collects a row's texts depth-first, joined by " | " and skipping empty ones; unlike print it
     * does not skip hidden views. A row holding "News" and an empty subtitle gives just "News".
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return String.valueOf(((TextView) view).getText());
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (text.length() > 0)
                    out.append(out.length() > 0 ? " | " : "").append(text);
            }
        }
        return out.toString();
    }

    private static void picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a window that was never measured still gets
        // a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/screen.png");
    }
}
