// Stand-in for the Yodo1 MAS ad SDK's build config: takes the flags the app sets and keeps none.
package com.yodo1.mas.helper.model;

public class Yodo1MasAdBuildConfig {

    /** Takes the flags, then build() makes the config. */
    public static class Builder {

        public Builder enableAdaptiveBanner(boolean enable) {
            return this;
        }

        public Builder enableUserPrivacyDialog(boolean enable) {
            return this;
        }

        public Yodo1MasAdBuildConfig build() {
            return new Yodo1MasAdBuildConfig();
        }
    }
}
