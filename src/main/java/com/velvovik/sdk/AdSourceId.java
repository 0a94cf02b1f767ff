package com.velvovik.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Advertise Network Identification
 */
@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface AdSourceId {

    /**
     * Value of Google Ads Network Identification.
     */
    int GOOGLE_ADS = 0;

    /**
     * Value of Liftoff Monetize Network Identification.
     */
    int LIFTOFF_MONETIZE = 1;

    /**
     * Value of Kidoz Network Identification.
     */
    int KIDOZ = 2;

    /**
     * Value of Chartboost Network Identification.
     */
    int CHARTBOOST = 3;

    /**
     * Value of Applovin Network Identification.
     */
    int APPLOVIN = 5;

    /**
     * Value of Unity Ads Network Identification.
     */
    int UNITY_ADS = 4;

    /**
     * Value of Super Awesome Network Identification.
     */
    int SUPER_AWESOME = 6;

    /**
     * Value of Start.io Network Identification.
     */
    int STARTIO = 7;

    /**
     * Value of CAS Exchange Network Identification.
     */
    int CAS_EXCHANGE = 8;

    /**
     * Value of Audience Network Identification.
     */
    int AUDIENCE_NETWORK = 9;

    /**
     * Value of InMobi Network Identification.
     */
    int INMOBI = 10;

    /**
     * Value of DT Exchange Network Identification.
     */
    int DT_EXCHANGE = 11;

    /**
     * Value of myTarget Network Identification.
     */
    int MYTARGET = 12;

    /**
     * Value of Cross Promo Network Identification.
     */
    int CROSSPROMO = 13;

    /**
     * Value of IronSource Network Identification.
     */
    int IRONSOURCE = 14;

    /**
     * Value of Yango Ads Network Identification.
     */
    int YANGO_ADS = 15;

    /**
     * Value of HyprMX Network Identification.
     */
    int HYPRMX = 16;

    /**
     * Value of Bigo Ads Network Identification.
     */
    int BIGO = 19;

    /**
     * Value of Smaato Network Identification.
     */
    int SMAATO = 18;

    /**
     * Value of Ogury Network Identification.
     */
    int OGURY = 20;

    /**
     * Value of Madex Network Identification.
     */
    int MADEX = 21;

    /**
     * Value of Monetrix Network Identification.
     */
    int MONETRIX = 22;

    /**
     * Value of Mintegral Network Identification.
     */
    int MINTEGRAL = 23;

    /**
     * Value of Pangle Network Identification.
     */
    int PANGLE = 24;

    /**
     * Value of YsoNetwork Network Identification.
     */
    int YSO_NETWORK = 25;

    /**
     * Value of Prado Network Identification.
     */
    int PRADO = 26;

    /**
     * Value of Maticoo Network Identification.
     */
    int MATICOO = 27;

    /**
     * Value of PubMatic Network Identification.
     */
    int PUBMATIC = 28;

    /**
     * Value of Verve Network Identification.
     */
    int VERVE = 29;

    /**
     * Value of DSP Exchange Network Identification.
     */
    int DSP_EXCHANGE = 30;

    /**
     * Value of Last Page Ad Network Identification.
     */
    int LAST_PAGE_AD = 31;

    /**
     * Value of Custom Network Identification.
     */
    int CUSTOM = 32;

    /**
     * Value of Unknown Network Identification.
     */
    int UNKNOWN = 33;

    /**
     * Value of DisplayIO Network Identification.
     */
    int DISPLAYIO = 73;

    /**
     * Value of Bidease Network Identification.
     */
    int BIDEASE = 74;

    /**
     * Value of Moloco Network Identification.
     */
    int MOLOCO = 76;
}
