/*
 * Holds one workspace's SDK configuration: the app id plus one mutable setting per feature, each
 * starting at its own default until replaced. Serialisation goes through InitConfigSerializer
 * instead of generated code, so the serialised form is whatever that serializer writes, not these
 * fields automatically.
 */
package com.moengage.core.internal.initialisation

import com.moengage.core.DataCenter
import com.moengage.core.config.CardConfig
import com.moengage.core.config.DataSyncConfig
import com.moengage.core.config.InAppConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.MoEngageEnvironmentConfig
import com.moengage.core.config.NetworkRequestConfig
import com.moengage.core.config.ProjectConfig
import com.moengage.core.config.PushConfig
import com.moengage.core.config.RttConfig
import com.moengage.core.config.StorageSecurityConfig
import com.moengage.core.config.TrackingOptOutConfig
import com.moengage.core.config.UserRegistrationConfig
import com.moengage.core.internal.model.initialisation.InitialisationConfigSource
import com.moengage.core.internal.serializers.InitConfigSerializer
import com.moengage.core.model.IntegrationPartner
import kotlinx.serialization.Serializable

/**
 * The whole SDK configuration of one workspace, each part at its default until set.
 */
@Serializable(with = InitConfigSerializer::class)
class InitConfig(var appId: String) {
    /**
     * Starts at DATA_CENTER_1 unless another data center is set.
     */
    var dataCenter: DataCenter = DataCenter.DATA_CENTER_1
    var cardConfig: CardConfig = CardConfig.defaultConfig()
    var push: PushConfig = PushConfig.defaultConfig()
    var log: LogConfig = LogConfig.defaultConfig()
    var trackingOptOut: TrackingOptOutConfig = TrackingOptOutConfig.defaultConfig()
    var rtt: RttConfig = RttConfig.defaultConfig()
    var inApp: InAppConfig = InAppConfig.defaultConfig()
    var dataSync: DataSyncConfig = DataSyncConfig.defaultConfig()
    /**
     * The only setting that starts as null: there is no integration partner until one is assigned.
     */
    var integrationPartner: IntegrationPartner? = null
    var storageSecurityConfig: StorageSecurityConfig = StorageSecurityConfig.defaultConfig()
    var networkRequestConfig: NetworkRequestConfig = NetworkRequestConfig.defaultConfig()
    var userRegistrationConfig: UserRegistrationConfig = UserRegistrationConfig.defaultConfig()
    var environmentConfig: MoEngageEnvironmentConfig = MoEngageEnvironmentConfig.defaultConfig()
    /**
     * Starts at SOURCE_CODE, marking the config as built in code until another source is recorded
     * here.
     */
    var source: InitialisationConfigSource = InitialisationConfigSource.SOURCE_CODE
    var projectConfig: ProjectConfig = ProjectConfig.defaultConfig()
}
