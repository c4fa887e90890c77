package co.ab180.airbridge.internal.info

internal interface ClientInfoProvider

internal class ClientInfoProviderImpl(
    private val name: String,
    private val token: String,
    private val deviceInfoProvider: DeviceInfoProvider
) : ClientInfoProvider
