package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// WebView that exposes a check for horizontal scrolling.
public class ExtendedWebView extends WebView {
    
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Returns whether the view can scroll horizontally in the given direction (negative means left)
    public final boolean canScrollHorizontallyInDirection(int direction) {
        boolean result = false;
        final int offset = computeHorizontalScrollOffset();
        // Scrollable distance is the content width minus the visible width. Zero means the content
        // fits, so neither direction can scroll.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range != 0) {
            if (direction < 0) {
                result = offset > 0;
            } else {
                // Example: range 1000 - 400 = 600. Scrolling right is possible while offset < 599.
                result = offset < range - 1;
            }
        }
        return result;
    }   
}
