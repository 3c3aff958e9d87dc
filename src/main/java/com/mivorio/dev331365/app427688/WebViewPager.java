/*
 * A ViewPager that, when a drag starts over an ExtendedWebView, asks that view whether it can
 * still scroll horizontally and leaves the drag to it if so.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {
    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ExtendedWebView) {
        	return ((ExtendedWebView) v).canScrollHorizontallyInDirection(-dx);
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}
