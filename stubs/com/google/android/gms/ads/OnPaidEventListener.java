/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
