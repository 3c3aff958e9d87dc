package com.mivorio.dev331365.app427688;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host glue: does, under Robolectric, the parts of the system that the app asks for and that
 * Robolectric only records. Shared by the start command and the tests.
 */
public final class Host {
    public static final String[] SHARE_TARGETS = {"com.example.mail/.Compose", "com.example.chat/.Send"};

    private Host() {
    }

    /**
     * Puts the host in place: the installed apps that take a share.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String target : SHARE_TARGETS) {
            ComponentName component = ComponentName.unflattenFromString(target);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Lets the main thread run what was posted to it, waiting up to a few seconds for worker
     * threads to post more.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
