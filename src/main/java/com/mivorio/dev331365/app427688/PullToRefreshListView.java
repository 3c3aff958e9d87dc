package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row that tells the user to pull; pulling the top of the list down asks
 * the refresh listener to refresh, and the header shows progress until refreshing stops.
 */
public class PullToRefreshListView extends LinearLayout {
    private static final float PULL_DISTANCE_DP = 60f;
    private final ListView listView;
    private final View header;
    private RefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, listView, false);
        listView.addHeaderView(header, null, false);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stopRefreshing();
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void startRefreshing() {
        refreshing = true;
        ((TextView) header.findViewById(R.id.pull_text)).setText(R.string.refreshing);
        header.findViewById(R.id.pull_progress).setVisibility(VISIBLE);
    }

    public void stopRefreshing() {
        refreshing = false;
        ((TextView) header.findViewById(R.id.pull_text)).setText(R.string.pull_to_refresh);
        header.findViewById(R.id.pull_progress).setVisibility(GONE);
    }

    /**
     * Watches for a downward pull that starts with the list at its top.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && listView.getFirstVisiblePosition() == 0
                && event.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            listener.onRefresh();
            return true;
        }
        return false;
    }
}
