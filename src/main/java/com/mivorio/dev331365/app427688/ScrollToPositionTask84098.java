/*
 * Runnable that moves the ScrollView vertically to trackInfoScrollY as it stands at run time, with
 * x fixed at 0.
 */
package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

final class ScrollToPositionTask84098
implements Runnable {
    final Radio84098 activity;
    final ScrollView view;

      ScrollToPositionTask84098(Radio84098 activityIn, ScrollView scrollViewIn) {
          this.activity = activityIn;
          this.view = scrollViewIn;
      }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
