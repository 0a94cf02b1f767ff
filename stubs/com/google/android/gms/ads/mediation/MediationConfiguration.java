/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.mediation;

/** The host's settings of one adapter; this project reads none of them. */
public class MediationConfiguration {
}
