/*
 * Decides once whether home-as-up applies: true when the string isn't "none" or the activity has a
 * parent name.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;

public final class ActionBarHelper2
{
  private boolean homeAsUpEnabled;
  private boolean initialized;

  public final boolean shouldUseHomeAsUp(Activity paramActivity, String paramString)
  {
    // Later calls reuse the cached answer and ignore their arguments.
    if (!this.initialized)
    {
      this.homeAsUpEnabled = (!"none".equals(paramString) || ActionBarHelper.getParentActivityName(paramActivity) != null);
      this.initialized = true;
    }
    return this.homeAsUpEnabled;
  }
}
