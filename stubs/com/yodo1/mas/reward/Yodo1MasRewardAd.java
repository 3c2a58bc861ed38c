// Stand-in for the Yodo1 MAS ad SDK's reward ad: no network, nothing is shown. Loading always
// succeeds; showing a loaded ad uses it up and reports opened, earned, then closed, posted to the
// main looper as if the user had watched a real ad to the end.
package com.yodo1.mas.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yodo1.mas.error.Yodo1MasError;

public class Yodo1MasRewardAd {

    private static final Yodo1MasRewardAd INSTANCE = new Yodo1MasRewardAd();

    private Yodo1MasRewardAdListener listener;
    private boolean loaded;

    private Yodo1MasRewardAd() {
    }

    public static Yodo1MasRewardAd getInstance() {
        return INSTANCE;
    }

    public void setAdListener(Yodo1MasRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity) {
        loaded = true;
        if (listener != null) {
            listener.onRewardAdLoaded(this);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placement) {
        final Yodo1MasRewardAdListener l = listener;
        final boolean wasLoaded = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) {
                return;
            }
            if (wasLoaded) {
                l.onRewardAdOpened(this);
                l.onRewardAdEarned(this);
                l.onRewardAdClosed(this);
            } else {
                l.onRewardAdFailedToOpen(this, new Yodo1MasError(1, "Reward ad is not loaded"));
            }
        });
    }
}
