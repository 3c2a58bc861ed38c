// Stand-in for the Yodo1 MAS ad SDK's interstitial ad: showing a loaded ad reports opened, then
// closed, as if the user had closed a real ad.
package com.yodo1.mas.interstitial;

import com.yodo1.mas.StandInAd;
import com.yodo1.mas.error.Yodo1MasError;

public class Yodo1MasInterstitialAd extends StandInAd<Yodo1MasInterstitialAdListener> {

    private static final Yodo1MasInterstitialAd INSTANCE = new Yodo1MasInterstitialAd();

    public static Yodo1MasInterstitialAd getInstance() {
        return INSTANCE;
    }

    protected void loaded(Yodo1MasInterstitialAdListener l) {
        l.onInterstitialAdLoaded(this);
    }

    protected void shown(Yodo1MasInterstitialAdListener l) {
        l.onInterstitialAdOpened(this);
        l.onInterstitialAdClosed(this);
    }

    protected void failedToOpen(Yodo1MasInterstitialAdListener l, Yodo1MasError error) {
        l.onInterstitialAdFailedToOpen(this, error);
    }
}
