// Stand-in for the Yodo1 MAS ad SDK's reward ad: showing a loaded ad reports opened, earned, then
// closed, as if the user had watched a real ad to the end.
package com.yodo1.mas.reward;

import com.yodo1.mas.StandInAd;
import com.yodo1.mas.error.Yodo1MasError;

public class Yodo1MasRewardAd extends StandInAd<Yodo1MasRewardAdListener> {

    private static final Yodo1MasRewardAd INSTANCE = new Yodo1MasRewardAd();

    public static Yodo1MasRewardAd getInstance() {
        return INSTANCE;
    }

    protected void loaded(Yodo1MasRewardAdListener l) {
        l.onRewardAdLoaded(this);
    }

    protected void shown(Yodo1MasRewardAdListener l) {
        l.onRewardAdOpened(this);
        l.onRewardAdEarned(this);
        l.onRewardAdClosed(this);
    }

    protected void failedToOpen(Yodo1MasRewardAdListener l, Yodo1MasError error) {
        l.onRewardAdFailedToOpen(this, error);
    }
}
