/*
 * A fixed list of ad formats, each with a label used in messages (such as the base adapter's load
 * failure) and a prefix for request fields.
 */
package com.velvovik.sdk;

/**
 * The ad formats. value is the format's index, field the prefix of its request parameters.
 */
public enum AdFormat {
    BANNER("Banner", "banner"),
    INTERSTITIAL("Interstitial", "inter"),
    REWARDED("Rewarded", "reward"),
    APP_OPEN("AppOpen", "appopen"),
    NATIVE("Native", "native");

    private final String label;
    private final String field;

    AdFormat(String label, String field) {
        this.label = label;
        this.field = field;
    }

    public int getValue() {
        // The value is the ordinal. Reordering the constants changes every value, including the
        // controller index that tests read with BANNER.value.
        return ordinal();
    }

    public String getLabel() {
        return label;
    }

    public String getField() {
        return field;
    }

    /** Interstitial, rewarded and app open ads take the whole screen. */
    public boolean isScreenAd() {
        // A banner is neither a screen ad nor native; native is in neither group.
        return this == INTERSTITIAL || this == REWARDED || this == APP_OPEN;
    }

    public boolean isAdView() {
        return this == BANNER;
    }
}
