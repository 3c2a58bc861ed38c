// Stand-in for the Yodo1 MAS ad SDK's build config: only holds the flags the app sets.
package com.yodo1.mas.helper.model;

public class Yodo1MasAdBuildConfig {

    private final boolean adaptiveBanner;
    private final boolean userPrivacyDialog;

    private Yodo1MasAdBuildConfig(Builder builder) {
        this.adaptiveBanner = builder.adaptiveBanner;
        this.userPrivacyDialog = builder.userPrivacyDialog;
    }

    /** Collects the flags, then build() makes the config. */
    public static class Builder {
        private boolean adaptiveBanner;
        private boolean userPrivacyDialog;

        public Builder enableAdaptiveBanner(boolean enable) {
            this.adaptiveBanner = enable;
            return this;
        }

        public Builder enableUserPrivacyDialog(boolean enable) {
            this.userPrivacyDialog = enable;
            return this;
        }

        public Yodo1MasAdBuildConfig build() {
            return new Yodo1MasAdBuildConfig(this);
        }
    }
}
