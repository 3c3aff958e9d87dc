/*
 * Mutable entry in IconLoader's queue. LoaderTask reads resId as an index into the icon array and
 * delivers the result to callback.
 */
package com.mivorio.dev331365.app427688;

final class LoadRequest {
    public int resId;
    public DrawableCallback callback;
    final IconLoader loader;
    
    private LoadRequest(IconLoader iconLoader) {
        this.loader = iconLoader;
    }
    
    LoadRequest(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }
}
