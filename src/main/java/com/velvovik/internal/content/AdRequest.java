/*
 * A request is either one network unit, built from mediation info whose data becomes its
 * parameters, floor and price, or a format request with no info. A unit request loads through its
 * source's adapter in startRequest. Results go through onSuccess or onFailure to the current
 * callback, and setCallback resets the answered flag so each callback waits for its own answer.
 * postResult keeps errors that do not end the request and hands them to background work.
 */
package com.velvovik.internal.content;

import android.content.Context;
import android.util.Log;

import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.velvovik.internal.main.CoreLoaderHolder;
import com.velvovik.internal.mediation.MediationUnitInfo;
import com.velvovik.internal.mediation.MediationSettings;
import com.velvovik.internal.mediation.core.CoreMediationLoader;
import com.velvovik.internal.services.AppServices;
import com.velvovik.internal.services.ErrorWork;
import com.velvovik.mediation.DebugUnitKt;
import com.velvovik.mediation.api.MediationAdListener;
import com.velvovik.mediation.api.MediationAdLoadCallback;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationAdUnitRequest;
import com.velvovik.mediation.core.MediationAdapterBase;
import com.velvovik.mediation.core.MediationBannerAdRequest;
import com.velvovik.mediation.core.MediationMutableAdUnitRequest;
import com.velvovik.mediation.core.MediationNativeAdRequest;
import com.velvovik.sdk.AdFormat;
import com.velvovik.sdk.base.CASHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A load request. With mediation info it is one network unit's request, which its source's
 * adapter loads; without, it is a request of a format that a mediation answers. Results go to the
 * callback.
 */
public class AdRequest implements MediationBannerAdRequest, MediationNativeAdRequest,
        MediationMutableAdUnitRequest {

    /**
     * A 320 by 50 size of kind 0, returned whenever no size was set and used for requests without
     * a banner view.
     */
    private static final AdSize DEFAULT_SIZE = new AdSize(0, 320, 50, false, false);

    private final Context context;
    private final MediationUnitInfo mediationInfo;
    /**
     * A copy made from the info's data text, so setParameter never changes the shared info.
     */
    private final JSONObject parameters;
    private AdFormat format;
    private AdSize adSize;
    private double floor;
    private double costPerMille;
    private String placement;
    private String label;
    private String owner;
    private int adChoicesPlacement = 1;
    private boolean videoMuted = true;
    private MediationAdListener listener;
    /**
     * Volatile, and read once into a local before each call, so a callback swapped by another
     * thread is not called after the null check.
     */
    private volatile MediationAdLoadCallback callback;
    private volatile boolean answered;
    private AdError lastError;
    private int resultCode;
    private CoreLoaderHolder requester;

    public AdRequest(Context context, AdFormat format, MediationUnitInfo mediationInfo) {
        this.context = context;
        this.format = format;
        this.mediationInfo = mediationInfo;
        JSONObject params;
        try {
            // Data that fails to parse leaves empty parameters, so getUnitId returns null.
            params = mediationInfo == null ? new JSONObject() : new JSONObject(mediationInfo.data.toString());
        } catch (JSONException e) {
            params = new JSONObject();
        }
        this.parameters = params;
        if (mediationInfo != null) {
            // A format request keeps 0 for both floor and price.
            floor = mediationInfo.getPrice();
            costPerMille = floor;
        }
    }

    /** A request for the unit of the info, in the info's format. */
    public AdRequest(Context context, MediationUnitInfo mediationInfo) {
        // Reads the format from the info, so a null info throws here.
        this(context, mediationInfo.format, mediationInfo);
    }

    public MediationUnitInfo getMediationInfo() {
        return mediationInfo;
    }

    /** The adapter of the unit's source, or null without mediation info. */
    public MediationAdapterBase getAdapter() {
        return mediationInfo == null ? null : mediationInfo.getSource().getAdapter(true);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public AdFormat getFormat() {
        return format;
    }

    public void setFormat(AdFormat format) {
        this.format = format;
    }

    @Override
    public String getUnitId() {
        // A missing "unit" gives null rather than an empty string.
        return parameters.optString("unit", null);
    }

    @Override
    public AdSize getAdSize() {
        // Never null: with no size set, the default applies.
        return adSize != null ? adSize : DEFAULT_SIZE;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    public double getFloor() {
        return floor;
    }

    public void setFloor(double floor) {
        this.floor = floor;
    }

    public double getCostPerMille() {
        return costPerMille;
    }

    public void setCostPerMille(double costPerMille) {
        this.costPerMille = costPerMille;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getUnitLabel() {
        return label;
    }

    /** Who made the request: "Core" for the library's own requests. */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String getBidResponse() {
        return getStrParameter("bid_response");
    }

    @Override
    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    @Override
    public void setAdChoicesPlacement(int placement) {
        adChoicesPlacement = placement;
    }

    @Override
    public boolean isStartVideoMuted() {
        return videoMuted;
    }

    @Override
    public void setVideoMuted(boolean muted) {
        videoMuted = muted;
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    /** A new callback waits for a new answer. */
    public void setCallback(MediationAdLoadCallback callback) {
        // Clears answered, so isAnswered now speaks only of results given to this callback.
        this.callback = callback;
        answered = false;
    }

    /** The request had its answer, an ad or an error, since its callback was set. */
    public boolean isAnswered() {
        return answered;
    }

    public AdError getLastError() {
        return lastError;
    }

    public void setLastError(AdError lastError) {
        this.lastError = lastError;
    }

    /** The code that the last error was posted back with: 512, 4 or 16. */
    public int getResultCode() {
        return resultCode;
    }

    public CoreLoaderHolder getRequester() {
        return requester;
    }

    public void setRequester(CoreLoaderHolder requester) {
        this.requester = requester;
    }

    @Override
    public MediationBannerAdRequest forBannerAd() {
        // The request itself when it has a size or is a banner, so a native request with a size
        // also counts as a banner.
        return adSize != null || format == AdFormat.BANNER ? this : null;
    }

    @Override
    public MediationNativeAdRequest forNativeAd() {
        // Banner requests pass too, which is how GoogleAdapter loads banners as natives.
        return format == AdFormat.NATIVE || format == AdFormat.BANNER ? this : null;
    }

    public void setParameter(String name, Object value) {
        try {
            // org.json rejects values such as a non-finite double; the parameter is then logged
            // and left out.
            parameters.put(name, value);
        } catch (JSONException e) {
            DebugUnitKt.debug(AppServices.INSTANCE, "Invalid parameter " + name, Log.ERROR);
        }
    }

    public String getStrParameter(String name) {
        Object value = parameters.opt(name);
        // A missing key and JSON null both give null; any other value gives its text, so 2.0 gives
        // "2.0".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public int getIntParameter(String name, int defaultValue) {
        return parameters.optInt(name, defaultValue);
    }

    /** The unit's own "adl" load type, else the settings' one, is the given type. */
    public boolean canUse(MediationSettings settings, String adlType) {
        // The unit's own "adl" wins over the settings'. With neither set, adl is null and the
        // check is false.
        String adl = getStrParameter("adl");
        if (adl == null) {
            Object value = settings.getParameter("adl");
            adl = value == null ? null : value.toString();
        }
        return adlType.equals(adl);
    }

    /** Takes the size, placement and owner of the request that this unit loads for. */
    public void applyRequest(AdRequest request) {
        // A null size is copied too, which sends this request back to the default size.
        adSize = request.adSize;
        placement = request.placement;
        owner = request.owner;
    }

    public AdRequest cloneRequest() {
        // The clone re-copies the info's data, so parameters set later, such as "auction_id", are
        // not carried over; nor are the callback, listener or answered flag.
        AdRequest clone = new AdRequest(context, format, mediationInfo);
        clone.applyRequest(this);
        clone.floor = floor;
        clone.costPerMille = costPerMille;
        clone.label = label;
        return clone;
    }

    /** An ad of the other request serves this one: the same format and size kind. */
    public boolean isCompatible(MediationAdUnitRequest request) {
        MediationBannerAdRequest banner = request.forBannerAd();
        // A request without a banner view counts as kind 0. A medium rectangle, kind 2, is
        // therefore not compatible with a banner request that has no size, kind 0.
        int kind = banner != null ? banner.getAdSize().getKind() : DEFAULT_SIZE.getKind();
        return format == request.getFormat() && getAdSize().getKind() == kind;
    }

    /** Someone still waits for the result. */
    public boolean isActive() {
        return callback != null;
    }

    /** Loads the unit through its source's adapter. */
    public void startRequest() {
        MediationAdapterBase adapter = getAdapter();
        // A format request has no adapter and fails at once with code 10.
        if (adapter == null) {
            onFailure(new AdError(10, "No mediation info"));
            return;
        }
        try {
            // The adapter may return a null loader, and the begin callback still gets it. An
            // exception from loadAd or from the begin callback becomes a failure.
            MediationAdLoader loader = adapter.loadAd(this);
            MediationAdLoadCallback callback = this.callback;
            if (callback != null) callback.onAdLoadBegin(this, loader);
        } catch (Throwable e) {
            onFailure(new RequestError("Start request", e));
        }
    }

    public Runnable createWork(CoreMediationLoader loader) {
        return () -> loader.loadAd(this);
    }

    public void onSuccess(MediationAd ad, AdRequest unitRequest) {
        // Marked before the call, so isAnswered is already true inside the callback.
        answered = true;
        MediationAdLoadCallback callback = this.callback;
        if (callback != null) callback.onAdLoadSuccess(this, ad);
    }

    @Override
    public void onSuccess(MediationAd ad) {
        onSuccess(ad, null);
    }

    @Override
    public void onFailure(AdError error) {
        // The error is stored before the callback sees it, so getLastError matches what was
        // reported.
        lastError = error;
        answered = true;
        MediationAdLoadCallback callback = this.callback;
        if (callback != null) callback.onAdLoadFailure(this, error);
    }

    /** Keeps an error that does not end the waiting request, and reports it with the code of its kind. */
    public void postResult(int code, AdError error) {
        // Sets neither answered nor calls the callback: the request keeps waiting, and the error
        // goes to background work with its code.
        lastError = error;
        resultCode = code;
        CASHandler.work(new ErrorWork(code, context, format, mediationInfo, error));
    }
}
