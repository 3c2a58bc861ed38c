// Stand-in for the Yodo1 MAS ad SDK's banner listener: only the loaded callback.
package com.yodo1.mas.banner;

public interface Yodo1MasBannerAdListener {
    void onBannerAdLoaded(Yodo1MasBannerAdView bannerView);
}
