package com.velvovik.sdk.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.velvovik.sdk.android";
    public static final boolean DEBUG = false;
    public static final boolean BETA = true;
    public static final String BUILD_TYPE = "release";
    public static final String ADAPTER_PROMO = "4.7.1";
    public static final int VERSION_CODE = 409011;
    public static final String VERSION_NAME = "4.9.0-alpha1";
    public static final String ADAPTER_APPLOVIN = "13.6.3.0-alpha49";
    public static final String ADAPTER_CHARTBOOST = "9.12.1.0";
    public static final String ADAPTER_EXCHANGE = "4.9.0";
    public static final String ADAPTER_FACEBOOK = "6.21.0.1";
    public static final String ADAPTER_FYBER = "8.4.6.0";
    public static final String ADAPTER_GOOGLE = "25.4.0.0-alpha49";
    public static final String ADAPTER_HYPRMX = "6.4.6.0";
    public static final String ADAPTER_IRONSOURCE = "9.5.0.0-alpha49";
    public static final String ADAPTER_UNITY = "4.18.1.0";
    public static final String ADAPTER_BIGO = "5.10.0.0";
    public static final String ADAPTER_OGURY = "6.2.2.0";
    public static final String ADAPTER_VUNGLE = "7.7.4.1";
    public static final String ADAPTER_MADEX = "1.7.7.1";
    public static final String ADAPTER_MONETRIX = "1.2.0.3";
    public static final String ADAPTER_KIDOZ = "10.1.8.0";
    public static final String ADAPTER_INMOBI = "11.3.0.2";
    public static final String ADAPTER_MINTEGRAL = "17.1.61.2";
    public static final String ADAPTER_PANGLE = "8.1.0.5";
    public static final String ADAPTER_SMAATO = "23.1.0.0";
    public static final String ADAPTER_VERVE = "3.8.2.0";
    public static final String ADAPTER_SUPERAWESOME = "10.1.0.0";
    public static final String ADAPTER_YANGO = "8.2.0.0";
    public static final String ADAPTER_MATICOO = "2.0.6.0";
    public static final String ADAPTER_PRADO = "10.1.8.0";
    public static final String ADAPTER_BIDEASE = "2.2.5.0";
    public static final String ADAPTER_YSONETWORK = "1.3.7.0";
    public static final String ADAPTER_PUBMATIC = "5.1.2.0";
    public static final String ADAPTER_DISPLAYIO = "5.7.3.0";
    public static final String ADAPTER_MOLOCO = "4.9.0.0";
    public static final String ADAPTER_STARTIO = "5.3.0.1";
}
