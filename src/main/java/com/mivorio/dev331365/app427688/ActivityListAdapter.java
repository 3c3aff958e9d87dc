package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the dashboard: each title of activity_000_titles with its icon, which the IconLoader
 * loads on its worker thread.
 */
final class ActivityListAdapter extends BaseAdapter {
    private final Context context;
    private final IconLoader iconLoader;
    private String[] titles;

    ActivityListAdapter(Dashboard_000 activity) {
        this.context = activity;
        this.iconLoader = new IconLoader(new LruDrawableCache(activity), activity);
        this.titles = activity.getResources().getStringArray(R.array.activity_000_titles);
    }

    /**
     * Reads the titles again and redraws the rows.
     */
    void refresh(Context context) {
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        notifyDataSetChanged();
    }

    void release() {
        iconLoader.recycleArray();
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final Object getItem(int position) {
        return titles[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(context).inflate(R.layout.activity_list_row, parent, false);
        ((TextView) row.findViewById(R.id.title)).setText(titles[position]);
        loadIcon(position, (ImageView) row.findViewById(R.id.icon));
        return row;
    }

    /**
     * Queues the icon at index for the loader; the view gets it only while it still shows that
     * row.
     */
    private void loadIcon(int index, ImageView view) {
        view.setImageDrawable(null);
        view.setTag(Integer.valueOf(index));
        LoadRequest request = new LoadRequest(iconLoader, (byte) 0);
        request.resId = index;
        request.callback = new TagCheckedDrawableSetter(view, index);
        synchronized (iconLoader.loaderTask) {
            boolean wasEmpty = iconLoader.queue.isEmpty();
            iconLoader.queue.add(request);
            // A loader that found the queue empty may be ending; a finished thread can't restart.
            if (wasEmpty || !iconLoader.thread.isAlive()) {
                iconLoader.thread = new Thread(iconLoader.loaderTask);
                iconLoader.thread.start();
            }
        }
    }
}
