/*
 * Describes one ad source and finds its adapter lazily by reflection. The companion registry
 * builds the known sources once, when the class loads, and gives each registered one a class name
 * under the adapters package. getOwnAdapter creates that class the first time, or a plain
 * MediationAdapterBase when the class is absent, and caches it. getAdapter then stores it in
 * adapter, unless the source holds the shared disabled state.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.android.BuildConfig

/**
 * An ad source in the registry: its slot index, name, alias, adapter version and code, its
 * settings, and the adapter that it finds by class name.
 */
class MediationSource(
    @JvmField val index: Int,
    @JvmField val name: String,
    @JvmField val alias: String?,
    @JvmField val version: String?,
    @JvmField val id: Int
) {
    @JvmField
    var className: String? = null

    /** Shared with the template until the source gets settings of its own. */
    @Volatile
    var config: MediationSettings = sharedSettings

    /** Null before the adapter is asked for, or AdapterState.disabled. */
    @Volatile
    var adapter: MediationAdapterBase? = null

    private var ownAdapter: MediationAdapterBase? = null

    /**
     * Computed once: a missing class name or a class that is not found gives false, and a class
     * that is found must extend MediationAdapterBase.
     */
    private val isAdapterPresent: Boolean by lazy {
        try {
            MediationAdapterBase::class.java.isAssignableFrom(Class.forName(className ?: return@lazy false))
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    val isEnabled: Boolean
        get() = adapter !== AdapterState.disabled && isAdapterPresent

    /** The source's own adapter, even when disabled: the class found by name, else the base. */
    fun getOwnAdapter(initialize: Boolean): MediationAdapterBase {
        // Locking on the source makes concurrent first calls share one instance; initialization
        // runs after the lock is released.
        val own = synchronized(this) {
            ownAdapter ?: (if (isAdapterPresent) {
                // Needs a no-argument constructor; reflection exceptions other than the one caught
                // when checking for the class pass to the caller.
                Class.forName(className!!).getDeclaredConstructor().newInstance() as MediationAdapterBase
            } else MediationAdapterBase()).also {
                it.source = this
                ownAdapter = it
            }
        }
        if (initialize && !own.isInitialized) own.initialize()
        return own
    }

    /** The adapter in use: AdapterState.disabled once disabled, else the own adapter. */
    fun getAdapter(initialize: Boolean): MediationAdapterBase {
        val current = adapter
        // Once adapter holds the shared disabled marker, the own adapter is neither created nor
        // returned here.
        if (current === AdapterState.disabled) return current
        return getOwnAdapter(initialize).also { adapter = it }
    }

    companion object {
        @JvmField
        val lock = Any()

        /**
         * Every source left on its default config shares this one instance with id -1, so a change
         * made through it reaches all such sources.
         */
        private val sharedSettings = MediationSettings(-1)

        @JvmField
        val sources = ArrayList<MediationSource?>()

        @JvmField
        val placeholder = MediationSourceUtils.createSource(29, 29, "Placeholder", null, null)

        /** The source that a config entry named after it is copied from. */
        @JvmField
        val template = MediationSource(-1, "DSPExchange", null, BuildConfig.ADAPTER_EXCHANGE, 30)

        @JvmField
        val unknown = MediationSource(-1, "Unknown", null, null, 33)

        @JvmField
        val ADMOB = register(2, "AdMob", "GoogleAds", BuildConfig.ADAPTER_GOOGLE, "google.GoogleAdapter")

        @JvmField
        val IS = register(18, "IronSource", "LevelPlay", BuildConfig.ADAPTER_IRONSOURCE, "ironsource.IronSourceAdapter")

        @JvmField
        val MAX = register(11, "AppLovin", "MAX", BuildConfig.ADAPTER_APPLOVIN, "applovin.AppLovinAdapter")

        init {
            register(8, "UnityAds", "Unity", BuildConfig.ADAPTER_UNITY, "unity.UnityAdapter")
            register(9, "Vungle", "LiftoffMonetize", BuildConfig.ADAPTER_VUNGLE, "vungle.VungleAdapter")
            register(10, "Facebook", "AudienceNetwork", BuildConfig.ADAPTER_FACEBOOK, "facebook.FacebookAdapter")
            register(16, "SuperAwesome", null, BuildConfig.ADAPTER_SUPERAWESOME, "superawesome.SuperAwesomeAdapter")
            register(19, "YandexAds", "Yandex", BuildConfig.ADAPTER_YANGO, "yandex.YandexAdapter")
            register(32, "DTExchange", "Fyber", BuildConfig.ADAPTER_FYBER, "fyber.FyberAdapter")
            register(38, "Bigo", null, BuildConfig.ADAPTER_BIGO, "bigo.BigoAdapter")
            register(47, "HyprMX", null, BuildConfig.ADAPTER_HYPRMX, "hyprmx.HyprMXAdapter")
        }

        private fun register(code: Int, name: String, alias: String?, version: String, adapter: String) =
            MediationSourceUtils.createSource(code, code, name, alias, version).also {
                // The short adapter name gets the adapters package in front, so x.YAdapter becomes
                // com.velvovik.adapters.x.YAdapter.
                it.className = "com.velvovik.adapters.$adapter"
            }
    }
}
