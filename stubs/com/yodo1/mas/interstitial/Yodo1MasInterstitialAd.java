// Stand-in for the Yodo1 MAS ad SDK's interstitial ad: no network, nothing is shown. Loading
// always succeeds; showing a loaded ad uses it up and reports opened then closed, posted to the
// main looper as if the user had closed a real ad.
package com.yodo1.mas.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yodo1.mas.error.Yodo1MasError;

public class Yodo1MasInterstitialAd {

    private static final Yodo1MasInterstitialAd INSTANCE = new Yodo1MasInterstitialAd();

    private Yodo1MasInterstitialAdListener listener;
    private boolean loaded;

    private Yodo1MasInterstitialAd() {
    }

    public static Yodo1MasInterstitialAd getInstance() {
        return INSTANCE;
    }

    public void setAdListener(Yodo1MasInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity) {
        loaded = true;
        if (listener != null) {
            listener.onInterstitialAdLoaded(this);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placement) {
        final Yodo1MasInterstitialAdListener l = listener;
        final boolean wasLoaded = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) {
                return;
            }
            if (wasLoaded) {
                l.onInterstitialAdOpened(this);
                l.onInterstitialAdClosed(this);
            } else {
                l.onInterstitialAdFailedToOpen(this, new Yodo1MasError(1, "Interstitial ad is not loaded"));
            }
        });
    }
}
