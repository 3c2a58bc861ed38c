// Stand-in for the Yodo1 MAS ad SDK entry point: no network, no real ads; init always succeeds.
package com.yodo1.mas;

import android.app.Activity;

import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.helper.model.Yodo1MasAdBuildConfig;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAd;

public class Yodo1Mas {

    /** Told how initMas went. */
    public interface InitListener {
        void onMasInitSuccessful();

        void onMasInitFailed(Yodo1MasError error);
    }

    private static final Yodo1Mas INSTANCE = new Yodo1Mas();

    private Yodo1Mas() {
    }

    public static Yodo1Mas getInstance() {
        return INSTANCE;
    }

    public void setAdBuildConfig(Yodo1MasAdBuildConfig config) {
    }

    /** Nothing to set up here, so it reports success at once. */
    public void initMas(Activity activity, String appId, InitListener listener) {
        if (listener != null) {
            listener.onMasInitSuccessful();
        }
    }

    public boolean isInterstitialAdLoaded() {
        return Yodo1MasInterstitialAd.getInstance().isLoaded();
    }

    public void showInterstitialAd(Activity activity) {
        Yodo1MasInterstitialAd.getInstance().showAd(activity);
    }
}
