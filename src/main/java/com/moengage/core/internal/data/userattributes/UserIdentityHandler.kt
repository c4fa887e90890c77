package com.moengage.core.internal.data.userattributes

import android.content.Context
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.data.BACKEND_NAME_MAPPER
import com.moengage.core.internal.data.getDataType
import com.moengage.core.internal.data.isDataTrackingEnabled
import com.moengage.core.internal.data.isPortfolioLevelAttribute
import com.moengage.core.internal.data.reports.ReportSyncTriggerPoint
import com.moengage.core.internal.data.reports.ReportsManager
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.LogData
import com.moengage.core.internal.notifier.Notifier
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Keeps the stored user identities, the previous identities and the user attribute unique id
 * consistent for one SDK instance. Each change batches existing data first, then schedules a new
 * batch and sync.
 */
internal class UserIdentityHandler(
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_UserIdentityHandler"

    /**
     * Tracks user identity based on provided map of [identity]. Only valid identities are tracked
     * and duplicate identities are not tracked
     * */
    fun identifyUser(context: Context, identity: Map<String, String>) {
        sdkInstance.logger.log(
            4,
            null,
            { listOf(LogData("identifiers", Json.encodeToString(identity))) },
            message = {
                "$tag identifyUser() : Identifying user with identifiers: "
            }
        )

        // With tracking disabled the call ends here, before any filtering, storing or batching.
        if (isDataTrackingEnabled(context, sdkInstance).not()) {
            sdkInstance.logger.log(message = { "$tag identifyUser(): Data tracking is disabled, Cannot set user identity" })
            return
        }

        // Only the "uid" is allowed at portfolio level
        if (sdkInstance.initConfig.projectConfig.projectId.isNotBlank()) {
            sdkInstance.logger.log(message = { "$tag updateIdentifier(): filtering identifiers due to project configuration" })
            identity["uid"]?.let {
                sdkInstance.logger.log(message = { "$tag updateIdentifier(): tracking uid" })
                updateIdentity(context, mapOf("uid" to it))
            }
        } else {
            updateIdentity(context, identity)
        }
    }

    /**
     * Checks if name of [attribute] exists in identities sent by system
     *
     * @return `true` if name of present in identities sent by system. Otherwise, `false`
     * */
    fun isUserAttributeAnIdentity(attribute: Attribute): Boolean {
        // Only string-valued attributes can match an identity. Any other type returns false before
        // the name lookup.
        if (attribute.value.getDataType() != DataTypes.STRING)
            return false

        // Configured identities use backend names, so the attribute name is mapped first. Names
        // without a mapping are compared as given.
        val name = BACKEND_NAME_MAPPER[attribute.name] ?: attribute.name
        return sdkInstance.remoteConfig.dataTrackingConfig.identities.contains(name)
    }

    /**
     * Changes value of `uid` identifier to [alias].
     *
     * The stored identities get [alias] as `uid`, the previous identities get [currentUid] as `uid`
     * and [alias] is stored as the unique id for user attributes.
     */
    fun onAliasTracked(context: Context, currentUid: String, alias: String) {
        // Any failure is logged and swallowed. Steps already written to the repository before the
        // failure are not rolled back.
        try {
            sdkInstance.logger.log(
                message = {
                    "$tag onAliasTracked() : Current UID: $currentUid, Alias: $alias"
                }
            )
            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)

            // batch existing data before the unique id changes
            ReportsManager.batchData(context, sdkInstance)

            // Create new updated identities with the new uid
            val identities = repository.getUserIdentity() ?: emptyMap()
            // Both maps start from the same stored identities and differ only in uid. With stored
            // {uid=u1, email=e} and alias a, the current map is {uid=a, email=e} and the previous
            // map is {uid=u1, email=e}.
            val updatedIdentities = identities.toMutableMap()
            updatedIdentities["uid"] = alias
            updatedIdentities.toMap().also {
                sdkInstance.logger.log(
                    message = {
                        "$tag onAliasTracked() : Updated Identifiers: $it"
                    }
                )
                repository.storeUserIdentity(it)
            }

            // Create updated previous with the old uid
            val previousIdentities = identities.toMutableMap()
            previousIdentities["uid"] = currentUid
            previousIdentities.toMap().also {
                sdkInstance.logger.log(
                    message = {
                        "$tag onAliasTracked() : Previous Identifiers: $it"
                    }
                )
                repository.storePreviousUserIdentity(it)
            }

            // After this, later user attributes are tied to the alias rather than to currentUid.
            repository.storeUserAttributeUniqueId(alias)

            // creating a new batch so data after this point is synced with the new uid
            ReportsManager.createBatchAndAsyncServerSync(
                context,
                sdkInstance,
                ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE,
                true
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                1,
                e,
                message = {
                    "$tag onAliasTracked() : "
                }
            )
        }
    }

    /**
     * Updates value of `uid` if `uid` is a user identifier and a value was set earlier by user.
     *
     * Api to be called when remote config is getting updated due to change in [DataTrackingConfig],
     * if `uid` is tracked as user identifier and there is any value set earlier by user for `uid` user attribute
     * that value will be set for `uid` user identifier.
     */
    fun onRemoteConfigUpdate(context: Context) {
        // changes value of `uid` attribute if it is tracked as identifiers and a value `uid` was set earlier
        try {
            sdkInstance.logger.log(
                message = {
                    "$tag onRemoteConfigUpdate() : "
                }
            )
            // nothing to do if no identities are configured
            if (sdkInstance.remoteConfig.dataTrackingConfig.identities.isEmpty()) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : No identifiers to update."
                    }
                )
                return
            }

            // only copy when `uid` is an identifier
            if (!sdkInstance.remoteConfig.dataTrackingConfig.identities.contains("uid")) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : uid is not an identifier, nothing to copy."
                    }
                )
                return
            }

            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val uniqueId = repository.getUserAttributeUniqueId()
            // Only null or empty values stop the copy. A whitespace-only id is still copied.
            if (uniqueId.isNullOrEmpty()) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : USER_ATTRIBUTE_UNIQUE_ID is null or blank, nothing to copy"
                    }
                )
                return
            }

            // Missing stored identities are treated as an empty map, so the uid becomes the only
            // identifier.
            val identities = repository.getUserIdentity() ?: emptyMap()

            // do not overwrite id if one is already set earlier
            if (identities.containsKey("uid")) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : uid already present in stored identifiers, nothing to copy."
                    }
                )
                return
            }
            val updatedIdentities = identities.toMutableMap()
            updatedIdentities["uid"] = uniqueId
            repository.storeUserIdentity(
                updatedIdentities.toMap()
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                1,
                e,
                message = {
                    "$tag onRemoteConfigUpdate() : "
                }
            )
        }
    }

    /**
     * Updates user identities with the value of the tracked [attribute], using the backend name of the
     * attribute as identifier. At portfolio level only `uid` can be tracked as identifier.
     */
    fun onUserAttributeTracked(context: Context, attribute: Attribute, trackAttribute: () -> Unit = {}) {
        sdkInstance.logger.log(message = { "$tag onUserAttributeTracked(): $attribute" })

        val mappedName = BACKEND_NAME_MAPPER[attribute.name] ?: attribute.name

        // Only the "uid" is allowed at portfolio level
        if (attribute.isPortfolioLevelAttribute()) {
            // Rejected here without calling trackAttribute, so a non-uid portfolio-level attribute
            // is neither tracked as an identity nor passed to the callback.
            if (mappedName != "uid") {
                sdkInstance.logger.log(
                    2,
                    message = { "$tag onUserAttributeTracked(): ${attribute.name} can't be tracked as identifier at portfolio level" }
                )
                return
            }
        }
        // The value is converted with toString(). Blank results are dropped later by
        // updateIdentity.
        updateIdentity(context, mapOf(mappedName to attribute.value.toString()), trackAttribute)
    }

    /**
     * Compares [incomingIdentity] to already stored identities. Entries with blank keys or values
     * are ignored. The identities are stored, and existing data is batched, only if no identities
     * were stored earlier or any incoming identity differs from the stored one.
     */
    internal fun updateIdentity(context: Context, incomingIdentity: Map<String, String>, trackAttribute: () -> Unit = {}) {
        // Exceptions are logged and not rethrown. If one occurs before trackAttribute runs, the
        // callback is skipped for this call.
        try {
            sdkInstance.logger.log(message = { "$tag updateIdentifier() : incoming identifiers: $incomingIdentity" })

            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)

            val storedIdentifiers = repository.getUserIdentity()

            sdkInstance.logger.log(
                4,
                null,
                { listOf(LogData("storedIdentifiers", Json.encodeToString(storedIdentifiers))) },
                message = {
                    "$tag updateIdentifier() : stored identifiers:$storedIdentifiers"
                }
            )

            // Entries with a blank key or a blank value are dropped. For example, {uid="",
            // email=x} becomes {email=x}. If nothing is left, the stored identities stay
            // untouched.
            val filteredIncomingIdentities = incomingIdentity.filterKeys { it.isNotBlank() }.filterValues { it.isNotBlank() }
            if (filteredIncomingIdentities.isEmpty()) {
                sdkInstance.logger.log(
                    message = {
                        "$tag updateIdentifier() : No identifiers to update."
                    }
                )
                // The attribute callback still runs when no identifier survives filtering, so the
                // attribute is tracked even though the identity is not.
                trackAttribute()
                return
            }

            // No identities stored yet, store the incoming ones
            if (storedIdentifiers == null) {
                sdkInstance.logger.log(
                    message = {
                        "$tag updateIdentifier() : No identifiers set earlier."
                    }
                )
                // batch existing data before the identity changes
                ReportsManager.batchData(context, sdkInstance)
                repository.storeUserIdentity(filteredIncomingIdentities)
                filteredIncomingIdentities["uid"]?.let {
                    repository.storeUserAttributeUniqueId(it)
                }
                trackAttribute()
                Notifier.onUserIdentitySet(sdkInstance, filteredIncomingIdentities)
                ReportsManager.createBatchAndAsyncServerSync(
                    context,
                    sdkInstance,
                    ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE,
                    true
                )
                return
            }

            // An update happens only when some incoming key is missing from the stored identities
            // or holds a different value. Keys that exist only in storage never trigger one. With
            // stored {uid=a, email=e}, incoming {uid=a} changes nothing, while incoming {uid=b}
            // does.
            if (filteredIncomingIdentities.isNotEmpty() &&
                filteredIncomingIdentities.any { storedIdentifiers[it.key] != it.value }
            ) {
                if (storedIdentifiers != filteredIncomingIdentities) {
                    sdkInstance.logger.log(
                        message = {
                            "$tag updateIdentity() : Identity will batch existing data and update identity."
                        }
                    )
                    // batch existing data before the identity changes
                    ReportsManager.batchData(context, sdkInstance)
                    // The previous identity is saved before anything is overwritten, so it
                    // reflects the state the batched data was collected under.
                    repository.storePreviousUserIdentity(storedIdentifiers)

                    // incoming identities are merged over the stored ones
                    val identitiesToProcess = buildMap {
                        putAll(storedIdentifiers)
                        putAll(filteredIncomingIdentities)
                    }
                    sdkInstance.logger.log(
                        4,
                        null,
                        { listOf(LogData("updatedIdentifiers", Json.encodeToString(identitiesToProcess))) },
                        message = {
                            "$tag updateIdentifier() : update identifiers:$identitiesToProcess"
                        }
                    )
                    sdkInstance.logger.log(message = { "$tag updateIdentifier() : Merged identifiers: $identitiesToProcess" })

                    repository.storeUserIdentity(identitiesToProcess)
                    // A changed uid also becomes the unique id used for user attributes, which
                    // keeps the two in step.
                    filteredIncomingIdentities["uid"]?.let {
                        repository.storeUserAttributeUniqueId(it)
                    }

                    trackAttribute()
                    Notifier.onUserIdentityUpdated(sdkInstance, identitiesToProcess, storedIdentifiers)

                    ReportsManager.createBatchAndAsyncServerSync(
                        context,
                        sdkInstance,
                        ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE,
                        true
                    )
                }
            } else {
                trackAttribute()
                sdkInstance.logger.log(
                    message = {
                        "$tag updateIdentity() : All the set identities are already present, nothing to process"
                    }
                )
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                1,
                e,
                message = {
                    "$tag updateIdentifier() : "
                }
            )
        }
    }
}
