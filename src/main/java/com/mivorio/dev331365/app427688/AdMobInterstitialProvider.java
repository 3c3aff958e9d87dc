/*
 * Supplies an AdMob interstitial helper for a fixed ad unit, keeping the name resource and text
 * passed in.
 */
package com.mivorio.dev331365.app427688;

final class AdMobInterstitialProvider extends InterstitialProvider {

	AdMobInterstitialProvider(int nameResource, String desc) {
		super(nameResource, desc);
	}
	
	@Override
	final InterstitialHelperBase createProvider() {
		return new AdMobInterstitial(
			"ca-app-pub-0000000000000000/0000000000");
	}
}
