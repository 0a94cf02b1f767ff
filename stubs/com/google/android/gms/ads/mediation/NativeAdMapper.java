/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.mediation;

/** The native ad that a mediation adapter hands to the host. */
public class NativeAdMapper {
}
