// Stand-in for the Yodo1 MAS ad SDK: what its interstitial and reward ads share here. No network,
// nothing is shown. Loading always succeeds; showing a loaded ad uses it up and reports to the
// listener, posted to the main looper as if the user had closed a real ad.
package com.yodo1.mas;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yodo1.mas.error.Yodo1MasError;

public abstract class StandInAd<L> {

    private L listener;
    private boolean loaded;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity) {
        loaded = true;
        if (listener != null) {
            loaded(listener);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placement) {
        final L l = listener;
        final boolean wasLoaded = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) {
                return;
            }
            if (wasLoaded) {
                shown(l);
            } else {
                failedToOpen(l, new Yodo1MasError());
            }
        });
    }

    protected abstract void loaded(L listener);

    protected abstract void shown(L listener);

    protected abstract void failedToOpen(L listener, Yodo1MasError error);
}
