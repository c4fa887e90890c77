package co.ab180.airbridge.internal.info

internal interface DeviceInfoProvider

internal class DeviceInfoProviderImpl : DeviceInfoProvider
