/*
 * Hand-written kotlinx.serialization serializer mapping InitConfig to and from a structure of
 * sixteen named, index-numbered elements. The descriptor fixes each element's name and index.
 * deserialize accepts elements in whatever order the decoder reports them and assigns each onto an
 * InitConfig built with InitConfig(""), while serialize writes every element in index order. The
 * descriptor and both methods must use the same indices, since a mismatch would send a value to
 * the wrong field or serializer.
 */
package com.moengage.core.internal.serializers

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
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.model.initialisation.InitialisationConfigSource
import com.moengage.core.model.IntegrationPartner
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Holds no state beyond its immutable descriptor, so one instance can be reused for any number of
 * InitConfig values.
 */
class InitConfigSerializer : KSerializer<InitConfig> {

    /**
     * Declaration order here defines indices 0 to 15; appending an element keeps existing indices
     * valid, but inserting one shifts every later index and must be mirrored in both methods.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("InitConfig") {
        element<String>("appId")
        element<DataCenter>("dataCenter")
        element<CardConfig>("cardConfig")
        element<PushConfig>("push")
        element<LogConfig>("log")
        element<TrackingOptOutConfig>("trackingOptOut")
        element<RttConfig>("rtt")
        element<InAppConfig>("inApp")
        element<DataSyncConfig>("dataSync")
        // This is the only nullable element, matching the nullable serializer used at index 9 when
        // decoding and encoding.
        element<IntegrationPartner?>("integrationPartner")
        element<StorageSecurityConfig>("storageSecurityConfig")
        element<NetworkRequestConfig>("networkRequestConfig")
        element<UserRegistrationConfig>("userRegistrationConfig")
        element<MoEngageEnvironmentConfig>("environmentConfig")
        element<InitialisationConfigSource>("source")
        element<ProjectConfig>("projectConfig")
    }

    /**
     * Loops on decodeElementIndex until DECODE_DONE, so the input may list elements in any order
     * or leave some out; each omitted element leaves its field as InitConfig("") set it.
     */
    override fun deserialize(decoder: Decoder): InitConfig {
        decoder.beginStructure(descriptor).run {
            // Starting object that decoded values overwrite, e.g. input holding only appId and
            // push keeps the initial values for the other fourteen fields.
            val result = InitConfig("")
            while (true) {
                // For a keyed format such as JSON the index comes from matching the input key
                // against the descriptor names, e.g. the key "push" yields 3.
                when (decodeElementIndex(descriptor)) {
                    // break leaves the while loop rather than only the when, so endStructure runs
                    // next.
                    DECODE_DONE -> break
                    0 -> result.appId = decodeStringElement(descriptor, 0)
                    1 -> result.dataCenter =
                        decodeSerializableElement(descriptor, 1, DataCenter.serializer())
                    2 -> result.cardConfig =
                        decodeSerializableElement(descriptor, 2, CardConfig.serializer())
                    3 -> result.push =
                        decodeSerializableElement(descriptor, 3, PushConfig.serializer())
                    4 -> result.log =
                        decodeSerializableElement(descriptor, 4, LogConfig.serializer())
                    5 -> result.trackingOptOut =
                        decodeSerializableElement(descriptor, 5, TrackingOptOutConfig.serializer())
                    6 -> result.rtt =
                        decodeSerializableElement(descriptor, 6, RttConfig.serializer())
                    7 -> result.inApp =
                        decodeSerializableElement(descriptor, 7, InAppConfig.serializer())
                    8 -> result.dataSync =
                        decodeSerializableElement(descriptor, 8, DataSyncConfig.serializer())
                    // The nullable wrapper lets the input give an explicit null for this field.
                    9 -> result.integrationPartner =
                        decodeSerializableElement(descriptor, 9, IntegrationPartner.serializer().nullable)
                    10 -> result.storageSecurityConfig = decodeSerializableElement(
                        descriptor,
                        10,
                        StorageSecurityConfig.serializer()
                    )
                    11 -> result.networkRequestConfig = decodeSerializableElement(
                        descriptor,
                        11,
                        NetworkRequestConfig.serializer()
                    )
                    12 -> result.userRegistrationConfig = decodeSerializableElement(
                        descriptor,
                        12,
                        UserRegistrationConfig.serializer()
                    )
                    13 -> result.environmentConfig = decodeSerializableElement(
                        descriptor, 13, MoEngageEnvironmentConfig.serializer()
                    )

                    14 -> result.source = decodeSerializableElement(
                        descriptor, 14, InitialisationConfigSource.serializer()
                    )

                    15 -> result.projectConfig = decodeSerializableElement(
                        descriptor, 15, ProjectConfig.serializer()
                    )
                }
            }
            // Runs only after the loop so the decoder can finish the structure before the result
            // is returned.
            endStructure(descriptor)
            return result
        }
    }

    /**
     * Writes all sixteen elements unconditionally, passing integrationPartner through the nullable
     * serializer even when it is null.
     */
    override fun serialize(encoder: Encoder, value: InitConfig) {
        encoder.beginStructure(descriptor).run {
            encodeStringElement(descriptor, 0, value.appId)
            encodeSerializableElement(descriptor, 1, DataCenter.serializer(), value.dataCenter)
            encodeSerializableElement(descriptor, 2, CardConfig.serializer(), value.cardConfig)
            encodeSerializableElement(descriptor, 3, PushConfig.serializer(), value.push)
            encodeSerializableElement(descriptor, 4, LogConfig.serializer(), value.log)
            encodeSerializableElement(
                descriptor, 5, TrackingOptOutConfig.serializer(), value.trackingOptOut
            )
            encodeSerializableElement(descriptor, 6, RttConfig.serializer(), value.rtt)
            encodeSerializableElement(descriptor, 7, InAppConfig.serializer(), value.inApp)
            encodeSerializableElement(descriptor, 8, DataSyncConfig.serializer(), value.dataSync)
            encodeSerializableElement(
                descriptor, 9, IntegrationPartner.serializer().nullable, value.integrationPartner
            )
            encodeSerializableElement(
                descriptor, 10, StorageSecurityConfig.serializer(), value.storageSecurityConfig
            )

            encodeSerializableElement(
                descriptor, 11, NetworkRequestConfig.serializer(), value.networkRequestConfig
            )

            encodeSerializableElement(
                descriptor, 12, UserRegistrationConfig.serializer(), value.userRegistrationConfig
            )

            encodeSerializableElement(
                descriptor, 13, MoEngageEnvironmentConfig.serializer(), value.environmentConfig
            )
            encodeSerializableElement(
                descriptor, 14, InitialisationConfigSource.serializer(), value.source
            )

            encodeSerializableElement(
                descriptor, 15, ProjectConfig.serializer(), value.projectConfig
            )
            // Closes the composite opened by beginStructure; every element must be written before
            // this call.
            endStructure(descriptor)
        }
    }
}
