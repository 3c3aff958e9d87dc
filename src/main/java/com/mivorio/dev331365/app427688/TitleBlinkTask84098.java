/*
 * Each run sets timeCurrentView visible or invisible from pendingFlag and then inverts the flag,
 * so repeated runs make the view blink. Nothing happens while the view is null.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class TitleBlinkTask84098
implements Runnable {
    final Radio84098 activity;

      TitleBlinkTask84098(Radio84098 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.pendingFlag) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.pendingFlag = !this.activity.pendingFlag;
        }
    }
}
