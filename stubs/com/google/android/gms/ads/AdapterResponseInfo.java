/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdapterResponseInfo {
    private final Bundle credentials;

    public AdapterResponseInfo(Bundle credentials) {
        this.credentials = credentials;
    }

    public Bundle getCredentials() { return credentials; }
}
