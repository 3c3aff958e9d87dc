/*
 * AdMob callbacks for an AdMobInterstitial. Each load outcome marks loading finished, and a
 * failure or a close drops the owner's ad. A close also restores playback from the audio state
 * fields in InterstitialHelperBase before notifying the owner.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    final AdMobInterstitial owner;

    InterstitialListener(AdMobInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded() {
        this.owner.markLoadFinished();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        this.owner.markLoadFinished();
        // The failed ad is cleared before onLoadFailed runs, so the owner sees no ad when it
        // reacts.
        this.owner.interstitialAd = null;
        this.owner.onLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        this.owner.interstitialAd = null;
        Context context = InterstitialHelperBase.pendingContext;
        // Restores playback only when a context was stored and audio was paused. With a saved
        // item, AudioService gets a PLAY_IF_PAUSED intent for it, and the item is cleared so it is
        // not replayed; otherwise playbackPending is reset.
        if (context != null && InterstitialHelperBase.audioPaused) {
            InterstitialHelperBase.restorePlayback(context);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent intent = new Intent("com.mivorio.dev331365.app427688.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev331365.app427688.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.playbackPending = false;
            }
        }
        // pendingContext is cleared whether or not playback was restored.
        InterstitialHelperBase.pendingContext = null;
        this.owner.onClosed();
    }
}
