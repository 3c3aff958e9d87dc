/*
 * Holds a string resource id and a text given by the subclass, and declares createProvider for
 * each subclass to build its interstitial helper.
 */
package com.mivorio.dev331365.app427688;

abstract class InterstitialProvider {
	public InterstitialProvider(int nameStringResource, String descriptionString) {
		providerId = nameStringResource;
		adUnitId = descriptionString;
	}
	
	abstract InterstitialHelperBase createProvider();
	
	final int providerId;
	final String adUnitId;
}
