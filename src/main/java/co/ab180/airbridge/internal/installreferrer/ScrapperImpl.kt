/*
 * Gathers device, app and install-referrer data for outgoing events by reading from injected
 * services and combining the results into model objects. The services come from ServiceLocator as
 * Lazy values and are reached only through private getters. createDeviceInfo calls getDeviceUUID,
 * then adds advertising IDs, install-referrer data, device state, network details and optional
 * location to build one DeviceInfo. createEventBodyPart queries the store install-referrer
 * providers only when tracking is enabled. reset hands clearing over to the data source that the
 * ID reads depend on.
 */
package co.ab180.airbridge.internal.installreferrer

import co.ab180.airbridge.internal.di.ServiceLocator
import co.ab180.airbridge.internal.scrapper.model.GalaxyStoreInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.GoogleInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.HuaweiInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.MetaInstallReferrerInfo
import co.ab180.airbridge.internal.mapper.ScreenInfoMapper
import co.ab180.airbridge.internal.network.model.AppInfo
import co.ab180.airbridge.internal.network.model.ConnectionType
import co.ab180.airbridge.internal.network.model.DeviceInfo
import co.ab180.airbridge.internal.network.model.LocationInfo
import co.ab180.airbridge.internal.network.model.NetworkInfo
import co.ab180.airbridge.internal.network.model.ScreenInfo
import co.ab180.airbridge.internal.storage.packet.PacketStorageFactory
import co.ab180.airbridge.internal.utils.DeviceUuidGenerator
import co.ab180.airbridge.internal.utils.NetworkTypeMapper
import co.ab180.airbridge.internal.utils.SdkInfoProvider

internal class ScrapperImpl : Scrapper {

    /**
     * Each dependency is kept as a Lazy and read only through the matching getter below, so its
     * value is taken when a method first needs it.
     */
    private val sdkConfigLazy: Lazy<PacketStorageFactory> =
        ServiceLocator.inject(PacketStorageFactory::class.java)
    private val eventBodyProviderLazy: Lazy<EventBodyProvider> =
        ServiceLocator.inject(EventBodyProvider::class.java)
    private val deviceStateProviderLazy: Lazy<DeviceStateProvider> =
        ServiceLocator.inject(DeviceStateProvider::class.java)
    private val scrapperDataSourceLazy: Lazy<ScrapperDataSource> =
        ServiceLocator.inject(ScrapperDataSource::class.java)

    /**
     * Unwraps the Lazy on every access; after the first read the same instance comes back each
     * time.
     */
    private val deviceState: DeviceStateProvider
        get() = deviceStateProviderLazy.value

    private val eventBodyProvider: EventBodyProvider
        get() = eventBodyProviderLazy.value

    private val sdkConfig: PacketStorageFactory
        get() = sdkConfigLazy.value

    private val scrapperDataSource: ScrapperDataSource
        get() = scrapperDataSourceLazy.value

    override suspend fun getSdkSignature(): String {
        return deviceState.getSdkSignature()
    }

    /**
     * Either ID is null when the data source has no data, and it is still passed on that way. The
     * SDK version and the limit-ad-tracking flag from sdkConfig are also inputs to the generator.
     */
    override suspend fun getDeviceUUID(): String {
        val advertisingIdData = scrapperDataSource.getAdvertisingIdData()
        val googleAdvertisingId = advertisingIdData?.getId()
        val installReferrerIdData = scrapperDataSource.getInstallReferrerIdData()
        val installReferrerId = installReferrerIdData?.getId()
        return DeviceUuidGenerator.generate(
            googleAdvertisingId,
            installReferrerId,
            sdkVersion,
            sdkConfig.isLimitAdTrackingEnabled(),
        )
    }

    override suspend fun getAppInfo(): AppInfo {
        // The numeric version code is converted to a String before it goes into AppInfo.
        return AppInfo(
            deviceState.getAppName(),
            deviceState.getAppVersionCode().toString(),
            deviceState.getInstaller(),
        )
    }

    override fun reset() {
        // Clears only the data source that the advertising, persistent-app and install-referrer ID
        // reads come from.
        scrapperDataSource.reset()
    }

    override suspend fun createEventBodyPart(
        isInstallReferrerTrackingEnabled: Boolean,
        getSessionId: String?
    ): EventBodyPart {
        // With tracking disabled, all four referrer slots are null and only the install timestamp
        // is filled in, so no referrer provider is queried.
        if (!isInstallReferrerTrackingEnabled) {
            return EventBodyPart(
                null,
                null,
                null,
                null,
                deviceState.getInstallTimestamp(),
            )
        }

        val androidInstall: GoogleInstallReferrerInfo? = eventBodyProvider.getPlayStoreInstall()
        val huaweiInstall: HuaweiInstallReferrerInfo? = eventBodyProvider.getHuaweiInstall()
        val galaxyStoreInstall: GalaxyStoreInstallReferrerInfo? = eventBodyProvider.getGalaxyStoreInstall()
        // getSessionId is passed only to the Meta lookup; the other three providers take no
        // argument.
        val metaInstall: MetaInstallReferrerInfo? = eventBodyProvider.getMetaInstall(getSessionId)

        return EventBodyPart(
            androidInstall,
            huaweiInstall,
            galaxyStoreInstall,
            metaInstall,
            deviceState.getInstallTimestamp(),
        )
    }

    override suspend fun createDeviceInfo(
        isLocationCollectionEnabled: Boolean,
        deviceInfoFormDto: Map<String, String>,
        clientInfoMapDto: Map<String, Any?>,
    ): DeviceInfo {
        // getDeviceUUID reads the advertising and install-referrer data itself, and the lines
        // below read the same data again, field by field.
        val deviceUUID: String = getDeviceUUID()
        val limitAdTrackingEnabled = sdkConfig.isLimitAdTrackingEnabled()
        val sdkVersion: String = sdkConfig.getSdkVersion()
        val googleAdvertisingId: String? = scrapperDataSource.getAdvertisingIdData()?.getId()
        // The data source is called again for each field. A null result makes both the ID and its
        // enabled flag null, not false.
        val googleAdvertisingIdIsEnabled: Boolean? = scrapperDataSource.getAdvertisingIdData()?.isEnabled()
        val iOSAdvertisingId: String? = scrapperDataSource.getPersistentAppIdData()?.getId()
        val iOSAdvertisingIdIsEnabled: Boolean? = scrapperDataSource.getPersistentAppIdData()?.isEnabled()
        val installReferrerId: String? = scrapperDataSource.getInstallReferrerIdData()?.getId()
        val installReferrerTimestamp: Int? = scrapperDataSource.getInstallReferrerIdData()?.getTimestamp()
        val modelName: String = deviceState.getModelName()
        val manufacturer: String = deviceState.getManufacturer()
        val sdkName: String = SdkInfoProvider.getSdkName()
        val osVersion: String = deviceState.getOsVersion()
        // Fixed value, not read from the device.
        val osName = "Android"
        val timeZone: String = deviceState.getTimeZone()
        val displayLanguage: String = deviceState.getDisplayLanguage()
        val appVersion: String = deviceState.getAppVersion()
        val deviceInfoNetwork: String =
            NetworkTypeMapper.map(deviceState.getConnectionType())
        val screen = deviceState.getScreen()
        val screenInfo: ScreenInfo = ScreenInfoMapper.toScreenInfo(screen)
        val carrier = deviceState.getCarrier()
        val carrierCode = deviceState.getCarrierCode()
        val networkSpeedType = deviceState.getNetworkSpeedType()
        // Connection type is read afresh for each check. For any type other than MOBILE or WIFI,
        // both flags are false.
        val isCellular: Boolean = deviceState.getConnectionType() == ConnectionType.MOBILE
        val isWifi: Boolean = deviceState.getConnectionType() == ConnectionType.WIFI
        val wifiSSID = deviceState.getWifiSsid()
        val carrierInfo = NetworkInfo(
            carrier,
            carrierCode,
            networkSpeedType,
            isCellular,
            isWifi,
            wifiSSID,
        )

        // The location is only read when location collection is enabled
        val deviceInfoLocationInfo: LocationInfo? =
            if (isLocationCollectionEnabled) {
                // Even when collection is enabled, a null location from the device gives a null
                // LocationInfo.
                deviceState.getLocation()?.let { ScreenInfoMapper.toLocationInfo(it) }
            } else null

        // An empty form map is sent as null, while a non-empty one is kept. For example,
        // emptyMap() becomes null and mapOf("a" to "b") passes through. clientInfoMapDto is passed
        // on unchanged even when empty.
        val nonNullDeviceInfoForm = if (deviceInfoFormDto.isEmpty()) null else deviceInfoFormDto
        return DeviceInfo(
            deviceUUID,
            limitAdTrackingEnabled,
            sdkVersion,
            googleAdvertisingId,
            googleAdvertisingIdIsEnabled,
            iOSAdvertisingId,
            iOSAdvertisingIdIsEnabled,
            installReferrerId,
            installReferrerTimestamp,
            modelName,
            manufacturer,
            sdkName,
            osVersion,
            osName,
            timeZone,
            displayLanguage,
            appVersion,
            deviceInfoNetwork,
            screenInfo,
            carrierInfo,
            deviceInfoLocationInfo,
            nonNullDeviceInfoForm,
            clientInfoMapDto,
        )
    }

    /**
     * Read from sdkConfig on each access; getDeviceUUID uses this value when it builds the UUID.
     */
    override val sdkVersion: String
        get() = sdkConfig.getSdkVersion()
}
