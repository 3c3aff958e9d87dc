/*
 * Picks an ad provider and moves on to the next one when asked, keeping all state in static fields
 * shared by every instance. chooseAdProvider draws a number from 0 to 99 and picks the provider
 * whose running cutoff it falls under. When the enabled shares don't add up to 100, it first
 * splits 100 evenly among the enabled providers. showNextFallback, reached through the
 * FallbackListener interface, advances a shared index by one and scans for a provider bound to an
 * index, then loads an ad into the matching child view of the container. AdMob and LeadBolt
 * providers are created on first pick, and the lifecycle methods forward pause, resume and start
 * to whichever provider fields are set.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdManager2 implements FallbackListener {
	
	/**
	 * Provider fields stay null until assigned; the AdMob and LeadBolt ones are created on first
	 * pick by their getters, and the lifecycle methods skip any field that is null.
	 */
	private static AdMobProvider adMobProvider;
	private static NoOpViewHandler adProviderTwo;
	private static NoOpPanelHandler adProviderThree;
	private static NullBannerHelper adProviderFour;
	private static NullAdHelper adProviderFive;
	private static LeadBoltProvider leadBoltProvider;
	private static NullAdHelper adProviderSeven;
	private static NullRewardHelper adProviderEight;
	private static NullAdHelper adProviderNine;
	private static NullAdHelper adProviderTen;
	private static NullAdHelper adProviderEleven;
	private static NullNativeAdHelper adProviderTwelve;
	private static NullInterstitialHelper adProviderThirteen;
	private static NullAdHelper adProviderFourteen;
	/**
	 * Position in the fallback sequence; chooseAdProvider and resetFallbackIndex set it to 0, and
	 * each showNextFallback call with a container adds exactly one.
	 */
	private static int currentFallbackIndex;
	/**
	 * When true, AdMob is left out of the provider count, the share split, the cutoffs and
	 * fallback index 1.
	 */
	private static boolean adsDisabled;
	private static final boolean leadBoltEnabled = false; // enables the LeadBolt network
	private static final boolean percentageSelectionEnabled = true; // allow random chance of ad provider selection
	/**
	 * Shares out of 100, where -1 means not yet assigned; an enabled total other than 100 makes
	 * chooseAdProvider split 100 evenly and overwrite them.
	 */
	private static int adMobPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptAdPercentage = -1;
	private static int staticAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;
	/**
	 * Exclusive upper bounds on the 0 to 99 draw, built as running sums of the enabled shares in
	 * the order AdMob then LeadBolt; -1 means not built, and no draw is below it.
	 */
	private static int adMobCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptAdCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungAdHubCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;
	private static int staticAdCutOff = -1;
	/**
	 * Gates the cutoff rebuild in chooseAdProvider; setAdsDisabled clears it when the flag
	 * changes.
	 */
	private static boolean percentagesInitialized = false;
	/**
	 * Evaluated during class initialisation, while adsDisabled still holds its default false and
	 * leadBoltEnabled is false, so countEnabledProviders gives 1 and the bound is max(1, 9) = 9.
	 */
	private static final int maxFallbackIndex = Math.max(countEnabledProviders(),9); // at least 9, the largest fallback network index
	
	/**
	 * Forwards pause to each provider field that is set, in declaration order; resumeProviders and
	 * startProviders follow the same pattern.
	 */
	static void pauseProviders(Activity activity)
	{
		if ( adMobProvider != null ) adMobProvider.pause(activity);
		if ( adProviderTwo != null ) adProviderTwo.pause(activity);
		if ( adProviderThree != null ) adProviderThree.pause(activity);
		if ( adProviderFour != null ) adProviderFour.pause(activity);
		if ( adProviderFive != null ) adProviderFive.pause(activity);
		if ( leadBoltProvider != null ) leadBoltProvider.pause(activity);
		if ( adProviderSeven != null ) adProviderSeven.pause(activity);
		if ( adProviderEight != null ) adProviderEight.pause(activity);
		if ( adProviderNine != null ) adProviderNine.pause(activity);
		if ( adProviderTen != null ) adProviderTen.pause(activity);
		if ( adProviderEleven != null ) adProviderEleven.pause(activity);
		if ( adProviderTwelve != null ) adProviderTwelve.pause(activity);
		if ( adProviderThirteen != null ) adProviderThirteen.pause(activity);
		if ( adProviderFourteen != null ) adProviderFourteen.pause(activity);
	}
	
	/**
	 * Changing the flag resets every cutoff to -1 and clears percentagesInitialized, so the next
	 * chooseAdProvider rebuilds the ranges for the new set of providers; setting the same value
	 * again keeps them.
	 */
	static void setAdsDisabled(boolean adsDisabled2) {
		// if we're changing the disabled value then reset all cutoffs
		if ( adsDisabled2 != adsDisabled )
		{
			percentagesInitialized = false;
			adMobCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptAdCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungAdHubCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticAdCutOff = -1;
		}
		adsDisabled = adsDisabled2;
	}
	
	static void resumeProviders(Activity activity)
	{
		if ( adMobProvider != null ) adMobProvider.resume(activity);
		if ( adProviderTwo != null ) adProviderTwo.resume(activity);
		if ( adProviderThree != null ) adProviderThree.resume(activity);
		if ( adProviderFour != null ) adProviderFour.resume(activity);
		if ( adProviderFive != null ) adProviderFive.resume(activity);
		if ( leadBoltProvider != null ) leadBoltProvider.resume(activity);
		if ( adProviderSeven != null ) adProviderSeven.resume(activity);
		if ( adProviderEight != null ) adProviderEight.resume(activity);
		if ( adProviderNine != null ) adProviderNine.resume(activity);
		if ( adProviderTen != null ) adProviderTen.resume(activity);
		if ( adProviderEleven != null ) adProviderEleven.resume(activity);
		if ( adProviderTwelve != null ) adProviderTwelve.resume(activity);
		if ( adProviderThirteen != null ) adProviderThirteen.resume(activity);
		if ( adProviderFourteen != null ) adProviderFourteen.resume(activity);
	}
	
	static void prepareProviders()
	{
		if ( adMobProvider != null ) { AdMobProvider provider = adMobProvider; }
		if ( adProviderTwo != null ) { NoOpViewHandler provider = adProviderTwo; }
		if ( adProviderThree != null ) { NoOpPanelHandler provider = adProviderThree; }
		if ( adProviderFour != null ) { NullBannerHelper provider = adProviderFour; }
		if ( adProviderFive != null ) { NullAdHelper provider = adProviderFive; }
		if ( leadBoltProvider != null ) { LeadBoltProvider provider = leadBoltProvider; }
		if ( adProviderSeven != null ) { NullAdHelper provider = adProviderSeven; }
		if ( adProviderEight != null ) { NullRewardHelper provider = adProviderEight; }
		if ( adProviderNine != null ) { NullAdHelper provider = adProviderNine; }
		if ( adProviderTen != null ) { NullAdHelper provider = adProviderTen; }
		if ( adProviderEleven != null ) { NullAdHelper provider = adProviderEleven; }
		if ( adProviderTwelve != null ) { NullNativeAdHelper provider = adProviderTwelve; }
		if ( adProviderThirteen != null ) { NullInterstitialHelper provider = adProviderThirteen; }
		if ( adProviderFourteen != null ) { NullAdHelper provider = adProviderFourteen; }
	}
	
	static void startProviders(Activity activity)
	{
		if ( adMobProvider != null ) adMobProvider.start(activity);
		if ( adProviderTwo != null ) adProviderTwo.start(activity);
		if ( adProviderThree != null ) adProviderThree.start(activity);
		if ( adProviderFour != null ) adProviderFour.start(activity);
		if ( adProviderFive != null ) adProviderFive.start(activity);
		if ( leadBoltProvider != null ) leadBoltProvider.start(activity);
		if ( adProviderSeven != null ) adProviderSeven.start(activity);
		if ( adProviderEight != null ) adProviderEight.start(activity);
		if ( adProviderNine != null ) adProviderNine.start(activity);
		if ( adProviderTen != null ) adProviderTen.start(activity);
		if ( adProviderEleven != null ) adProviderEleven.start(activity);
		if ( adProviderTwelve != null ) adProviderTwelve.start(activity);
		if ( adProviderThirteen != null ) adProviderThirteen.start(activity);
		if ( adProviderFourteen != null ) adProviderFourteen.start(activity);
	}
	
	static void warmUpProviders()
	{
		if ( adMobProvider != null ) { AdMobProvider provider = adMobProvider; }
		if ( adProviderTwo != null ) { NoOpViewHandler provider = adProviderTwo; }
		if ( adProviderThree != null ) { NoOpPanelHandler provider = adProviderThree; }
		if ( adProviderFour != null ) { NullBannerHelper provider = adProviderFour; }
		if ( adProviderFive != null ) { NullAdHelper provider = adProviderFive; }
		if ( leadBoltProvider != null ) { LeadBoltProvider provider = leadBoltProvider; }
		if ( adProviderSeven != null ) { NullAdHelper provider = adProviderSeven; }
		if ( adProviderEight != null ) { NullRewardHelper provider = adProviderEight; }
		if ( adProviderNine != null ) { NullAdHelper provider = adProviderNine; }
		if ( adProviderTen != null ) { NullAdHelper provider = adProviderTen; }
		if ( adProviderEleven != null ) { NullAdHelper provider = adProviderEleven; }
		if ( adProviderTwelve != null ) { NullNativeAdHelper provider = adProviderTwelve; }
		if ( adProviderThirteen != null ) { NullInterstitialHelper provider = adProviderThirteen; }
		if ( adProviderFourteen != null ) { NullAdHelper provider = adProviderFourteen; }
	}
	
	static void releaseProviders()
	{
	}

	/**
	 * Counts the providers that take part: AdMob unless ads are disabled, plus LeadBolt when its
	 * flag is on, giving 0, 1 or 2.
	 */
	private static int countEnabledProviders()
	{
		int enabledProviders = 0;
		
		if ( !adsDisabled ) enabledProviders++;
		if ( leadBoltEnabled ) enabledProviders++;
		
		return enabledProviders;
	}
	
	/**
	 * Creates the AdMob provider on the first call and returns that same instance afterwards;
	 * callers reset its listener and adLoaded fields on each pick.
	 */
	private static AdHelperBase getAdMobProvider()
	{
		if ( adMobProvider == null ) adMobProvider = new AdMobProvider();

		return adMobProvider;
	}
	
	private static AdHelperBase getLeadBoltProvider()
	{
		if ( leadBoltProvider == null ) leadBoltProvider = new LeadBoltProvider();

		return leadBoltProvider;
	}
	
	/**
	 * Sets the index to 0, so the next showNextFallback starts its scan at index 1, the AdMob
	 * slot.
	 */
	@Override
	public final void resetFallbackIndex()
	{
		String msg = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";

		currentFallbackIndex = 0;
	}
	
	/**
	 * Does nothing for a null container. Otherwise the stored index goes up by one, and the scan
	 * runs from that index to maxFallbackIndex, stopping at the first index bound to an enabled
	 * provider: 1 for AdMob, 4 for LeadBolt.
	 */
	@Override
	public final void showNextFallback(Activity activity, View container) {
		AdHelperBase newProvider = null; // the provider that will handle the ad responsibility
		
		if ( container != null ) {
			
			// Example: stored index 0 gives 1 and picks AdMob when ads are enabled; stored index 1
			// gives 2, and with LeadBolt off the scan reaches 9 without a match, so no ad is
			// loaded.
			int newFallbackIndex = currentFallbackIndex + 1;
			
			// the stored index only advances by one per call
			currentFallbackIndex = newFallbackIndex;
			
			// Only the loop variable moves during the scan; the stored index keeps the one-step
			// value, so the next call starts just past it rather than past the provider found.
			for ( ; newFallbackIndex <= AdManager2.maxFallbackIndex; newFallbackIndex++ )
			{
				String strDebugMsg3;
				if ( !adsDisabled && newFallbackIndex == 1)
				{
					// chose AdMob provider
					strDebugMsg3 = "chose AdMob, index: " + newFallbackIndex;
				
					newProvider = getAdMobProvider();
					
					break;
				}
				if ( leadBoltEnabled && newFallbackIndex == 4)
				{
					// chose LeadBolt provider
					strDebugMsg3 = "chose LeadBolt, index: " + newFallbackIndex;
				
					newProvider = getLeadBoltProvider();
					
					break;
				}
			}
			
			if (newProvider != null)
			{
				// Registers this manager as the provider's fallbackListener and marks it unloaded
				// before its ad is requested.
				newProvider.fallbackListener = this;
				newProvider.adLoaded = false;
			}
			
			if ( newProvider != null )
			{
				// The ad is loaded only if the container holds a view with the provider's ad view
				// id; otherwise the call ends with the index already advanced.
				View adView = ViewFinder.findView(container, newProvider.getAdViewId());
				
				if ( adView != null )
				{
					newProvider.loadAd(activity, adView);
				}
			}
		}
	}

	/**
	 * Returns null when no provider is enabled or when the draw is at or above every cutoff.
	 */
	public final AdHelperBase chooseAdProvider() {
		
		String msg;

		AdHelperBase newProvider = null;
		
		if ( percentageSelectionEnabled )
		{
			// The draw is 0 to 99 inclusive, taken from a new Random on every call.
			int nPercentage = new Random().nextInt(100);
			
			int enabledProviders = countEnabledProviders();
			
			// check if ad network percentage numbers total up to 100 before enabling them all
			int testPercentage = 0;
			// Unassigned shares are -1, so the first call with only AdMob enabled sums to -1, not
			// 100, and the shares are rebuilt.
			if ( !adsDisabled ) testPercentage += adMobPercentage;
			if ( leadBoltEnabled ) testPercentage += leadBoltPercentage;
			
			// checks if we've setup anything at all and if the total != 100
			if ( testPercentage != 100 && enabledProviders > 0 )
			{		
				// Example: two enabled providers get 50 each with remainder 0, and one gets 100.
				// Any remainder goes to the first enabled provider and is then zeroed so it isn't
				// added twice.
				int dividor = 100 / enabledProviders;
				
				// 100 doesn't divide evenly between all the networks, so add remainder to first network
				int remainder = 100 % enabledProviders;
				
				// a single network gets the whole range
				if ( enabledProviders == 1 ) dividor = 100;
				
				if ( !adsDisabled )
				{
					adMobPercentage = dividor + remainder;
					remainder = 0;
				}
				if ( leadBoltEnabled )
				{
					leadBoltPercentage = dividor + remainder;
				}
			}
			
			// build cutoff values
			if ( !percentagesInitialized )
			{
				// Cutoffs are running totals: AdMob alone at 100 gives adMobCutOff 100, and a
				// 50/50 split gives AdMob 50 and LeadBolt 100.
				int cutOffBase = 0;
				if ( !adsDisabled )
				{
					adMobCutOff = cutOffBase + adMobPercentage;
					cutOffBase += adMobPercentage;
				}
				if ( leadBoltEnabled )
				{
					leadBoltCutOff = cutOffBase + leadBoltPercentage;
					cutOffBase += leadBoltPercentage;
				}
				
				msg = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
				msg = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
				msg = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
				msg = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
				msg = "initAdPercentages mJavascriptAdPercentage: " + javascriptAdPercentage;
				msg = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
				msg = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
				msg = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
				msg = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
				msg = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
				msg = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
				msg = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
				msg = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
				msg = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
				msg = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
				msg = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
				msg = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
				msg = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
				msg = "initAdPercentages mJavascriptAdCutOff: " + javascriptAdCutOff;
				msg = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
				msg = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
				msg = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
				msg = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
				msg = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
				msg = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
				msg = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
				msg = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
				msg = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;
			}
			
			// choose a provider by the random percentage
			if ( !adsDisabled && ( nPercentage < adMobCutOff ) )
			{
				newProvider = getAdMobProvider();
			}
			else if ( leadBoltEnabled && ( nPercentage < leadBoltCutOff ) )
			{
				// Reached when AdMob is disabled or the draw is at or above adMobCutOff, so
				// LeadBolt covers the band from adMobCutOff up to leadBoltCutOff, e.g. 50 to 99 in
				// a 50/50 split.
				newProvider = getLeadBoltProvider();
			}
		}
		
		if ( newProvider != null )
		{
			newProvider.fallbackListener = this;
			newProvider.adLoaded = false;
			
			// A pick resets the fallback index, so the first showNextFallback after it scans from
			// index 1.
			currentFallbackIndex = 0;
		}
		
		return newProvider;
	}
	
}
