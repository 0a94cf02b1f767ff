/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String responseId, String mediationAdapterClassName, Bundle credentials) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
        // Built from passed credentials only; Google Mobile Ads fills it from the loaded adapter.
        this.loadedAdapterResponseInfo = credentials == null ? null : new AdapterResponseInfo(credentials);
    }

    public String getResponseId() { return responseId; }

    public String getMediationAdapterClassName() { return mediationAdapterClassName; }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }
}
