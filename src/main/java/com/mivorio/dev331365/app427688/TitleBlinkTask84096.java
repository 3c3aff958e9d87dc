/*
 * Blinks the Radio84096 screen's current-time view. Each run shows the view when optionsEnabled is
 * true and hides it otherwise, then flips the flag, so every run reverses the last.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class TitleBlinkTask84096
implements Runnable {
    final Radio84096 activity;

      TitleBlinkTask84096(Radio84096 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void run() {
        // With no view, the flag is left untouched.
        if (this.activity.currentTimeView != null) {
            if (this.activity.optionsEnabled) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.optionsEnabled = !this.activity.optionsEnabled;
        }
    }
}
