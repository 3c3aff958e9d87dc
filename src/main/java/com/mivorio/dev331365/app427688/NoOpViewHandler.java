/*
 * AdHelperBase variant with no behaviour: every method returns false, and the width and height are
 * both 0, so callers see no ad.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpViewHandler extends AdHelperBase
{
    public final boolean showAd(Activity paramActivity)
    {
        return false;
    }

    public final boolean addAdView(Activity paramActivity, ViewGroup paramViewGroup, AdSettings paramAdSettings)
    {
        return false;
    }

	protected final int getAdWidth()
	{
		return 0;
	}

	protected final int getAdHeight()
	{
		return 0;
	}

	protected final boolean setupAdView(Activity paramActivity, View paramView)
	{
		return false;
	}

	protected final boolean isEnabled()
	{
		return false;
	}
}
