/*
 * Adds choosing a BidResult by preference, starting and switching loaders, and the load index.
 */
package com.velvovik.internal.mediation;

public interface MediationManager extends MediationBase {

    BidResult getAdLoader(int preference);

    void startLoading(BidResult loader);

    int getLoadIndex();

    void switchLoader(BidResult forcedLoader, BidResult loser);
}
