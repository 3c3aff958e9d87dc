/*
 * Keeps one shared model per history file of the activities that can handle an intent, ranked by
 * past choices. setIntent queries the package manager, wraps each result in ActivityResolveInfo
 * and has the sorter rank them against a copy of the history. chooseActivity appends a weighted
 * entry, trims the history to its cap, saves it as XML and sorts again. Every sort notifies
 * registered observers, which is how views learn that the order changed. The history file is read
 * only when a model is first built for that name.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activities that answer the share intent, ranked by the choices kept in a history file.
 */
final class ActivityChooserModel extends DataSetObservable {
    /**
     * When a choice pushes the history past 50 entries, the oldest entries are dropped first.
     */
    private static final int MAX_HISTORY_SIZE = 50;
    /**
     * Maps a history file name to its model; reads and writes are guarded by synchronizing on the
     * map itself.
     */
    private static final HashMap models = new HashMap();

    private final Context context;
    private final String historyFileName;
    private final List activities = new ArrayList();
    private final List history = new ArrayList();
    /**
     * sortActivities hands it the live activity list to reorder and a snapshot of the history.
     */
    private final ActivitySorter sorter = new PlaylistRanker(this, (byte) 0);
    private Intent intent;

    private ActivityChooserModel(Context context, String historyFileName) {
        // The application context is kept so that a model cached in the static map does not hold
        // on to the first screen that asked for it.
        this.context = context.getApplicationContext();
        this.historyFileName = historyFileName;
        readHistory();
    }

    /**
     * Returns the one model kept for a history file.
     */
    static ActivityChooserModel get(Context context, String historyFileName) {
        // The lookup and the insert happen under one lock, so two threads asking for the same file
        // get the same model.
        synchronized (models) {
            ActivityChooserModel model = (ActivityChooserModel) models.get(historyFileName);
            if (model == null) {
                model = new ActivityChooserModel(context, historyFileName);
                models.put(historyFileName, model);
            }
            return model;
        }
    }

    void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        // Flags 0 means no extra match filtering; each resolved activity is listed.
        List infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < infos.size(); i++)
            activities.add(new ActivityResolveInfo((ResolveInfo) infos.get(i)));
        // Sorting here also notifies observers, even though no choice was made.
        sortActivities();
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return ((ActivityResolveInfo) activities.get(index)).resolveInfo;
    }

    ResolveInfo getDefaultActivity() {
        // After sorting, index 0 is the top-ranked target; the result is null when nothing handles
        // the intent.
        return activities.isEmpty() ? null : getActivity(0);
    }

    int getHistorySize() {
        return history.size();
    }

    /**
     * Records the choice in the history and returns the share intent aimed at that activity.
     */
    Intent chooseActivity(int index) {
        ActivityInfo info = getActivity(index).activityInfo;
        ComponentName component = new ComponentName(info.packageName, info.name);
        // Each choice adds one entry of weight 1.0 stamped with the current time.
        history.add(new HistoryEntry(component, System.currentTimeMillis(), 1.0f));
        // Example: with 50 entries, adding a 51st removes index 0, the oldest, leaving 50.
        while (history.size() > MAX_HISTORY_SIZE)
            history.remove(0);
        // The whole file is rewritten on every choice, so the saved history matches the one in
        // memory.
        writeHistory();
        sortActivities();
        // The copy leaves the stored intent unchanged for later choices; only the copy gets the
        // explicit component.
        Intent chosen = new Intent(intent);
        chosen.setComponent(component);
        return chosen;
    }

    private void sortActivities() {
        // A copy is passed so that changes the sorter makes to the list do not reach the kept
        // history.
        sorter.sort(activities, new ArrayList(history));
        notifyChanged();
    }

    private void readHistory() {
        try {
            FileInputStream in = context.openFileInput(historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    // Only historical-record tags are read, and the root tag is skipped. A missing
                    // or non-numeric time or weight throws and ends the read, keeping the entries
                    // added so far.
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName()))
                        history.add(new HistoryEntry(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            } finally {
                // Closed in finally so that a parse failure does not leave the stream open.
                in.close();
            }
        } catch (Exception e) {
            // No history yet, or an unreadable one: start from none.
        }
    }

    private void writeHistory() {
        try {
            // MODE_PRIVATE replaces the previous contents of the file.
            FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (int i = 0; i < history.size(); i++) {
                    HistoryEntry entry = (HistoryEntry) history.get(i);
                    serializer.startTag(null, "historical-record");
                    // flattenToString gives the string that readHistory later passes back to
                    // HistoryEntry.
                    serializer.attribute(null, "activity", entry.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(entry.time));
                    serializer.attribute(null, "weight", String.valueOf(entry.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The history is kept in memory for this run.
        }
    }
}
