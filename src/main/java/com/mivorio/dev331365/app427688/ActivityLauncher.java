/*
 * Starts activities, either from a ready Intent or from a class name resolved against the app's
 * package name. Each launch wraps the Intent in an IntentTask and passes it to
 * AdManager.runAfterAd, always after AdManager.prepare. If the named class is not an Activity, it
 * is instantiated instead, and each declared method named runIntent is invoked with the activity.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntent(Activity activity, Intent intent) {
        AdManager.prepare();
        AdManager.runAfterAd(activity, new IntentTask(activity, intent));
    }

    public static void launchByName(Activity activity, String appPackageName, String sourceName) {
        // The name is relative to the package: package "com.x" and name "ui.Main" give
        // "com.x.ui.Main".
        String className = activity.getPackageName() + "." + appPackageName;
        try {
            Class<?> activityClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(activityClass)) {
                Intent intent = new Intent(activity, activityClass);
                // CLEAR_TOP brings an existing instance of the target forward and finishes the
                // activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AdManager.prepare();
                AdManager.runAfterAd(activity, new IntentTask(activity, intent));
                return;
            }
            Object instance = activityClass.newInstance();
            Method[] methods = activityClass.getDeclaredMethods();
            for (Method next : methods)
                if (next.getName().equals("runIntent"))
                    try {
                        next.invoke(instance, activity);
                    } catch (InvocationTargetException ex) {
                        // uninteresting
                    }
        } catch (ClassNotFoundException ex) {
        } catch (InstantiationException | IllegalAccessException ex) {
            // ignored
        }
    }
}
