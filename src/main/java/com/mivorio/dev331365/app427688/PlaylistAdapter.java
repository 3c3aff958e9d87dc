/*
 * Adapter feeding a list view from a Playlist. Count and items are delegated to the playlist. Each
 * row is inflated from rowLayout or reused, then filled with title, description and a cached
 * marker. setPlaylist swaps the source and asks the list to redraw.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track of a playlist; the current track's title is bold and a cached track is marked.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null playlist gives an empty list. getItem and getView dereference the playlist, so
        // they rely on the list asking only for positions below this count.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public final Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so ids shift when a different playlist is set.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused, so every field below must be set on each call.
        if (row == null)
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(item.getTitle());
        // The typeface is set in both cases, so a recycled row never keeps bold from the track it
        // last showed.
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        // The cache lookup runs only for cacheable items. Setting the status to an empty string
        // otherwise clears a marker left on a recycled row.
        boolean cached = item.isCacheable() && AudioCacheMap.findCachedFile(item.getUri()) != null;
        ((TextView) row.findViewById(R.id.status)).setText(cached ? context.getString(R.string.track_cached) : "");
        return row;
    }
}
