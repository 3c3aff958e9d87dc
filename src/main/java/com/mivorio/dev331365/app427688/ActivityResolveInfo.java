package com.mivorio.dev331365.app427688;

import android.content.pm.ResolveInfo;

/**
 * A share target with its history weight; the heavier sorts first.
 */
final class ActivityResolveInfo implements Comparable {
    final ResolveInfo resolveInfo;
    float weight;

    ActivityResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object another) {
        return Float.compare(((ActivityResolveInfo) another).weight, weight);
    }
}
