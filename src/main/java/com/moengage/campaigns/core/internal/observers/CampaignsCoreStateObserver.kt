/*
 * Reacts to app lifecycle, SDK tracking and user state events for one SDK instance by driving
 * universal link handling and by clearing or updating stored campaign identifiers.
 * setupStateObserver builds one observer per instance id through a cache and registers it with
 * Notifier for all three event kinds. Each onStateChange overload branches on the state and hands
 * its work to handleStateObserverTask. Activity intents reach UniversalLinkClickHandler as
 * IntentMetaData, and foreground and background transitions let that handler sync or react. On
 * de-initialisation the observer drops the per-instance handler, the repository and its own cache
 * entry for that id.
 */
package com.moengage.campaigns.core.internal.observers

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.campaigns.core.internal.repository.local.DatabaseMigrationHandler
import com.moengage.campaigns.core.internal.ulink.UniversalLinkClickHandler
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.meta.IntentMetaData
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.handleStateObserverTask
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingState
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.userstate.UserState
import com.moengage.core.internal.notifier.userstate.UserStateData
import com.moengage.core.internal.notifier.userstate.UserStateObserver
import com.moengage.core.internal.storage.handleStorageConfigurationChange
import com.moengage.core.internal.utils.currentMillis

/**
 * One object implements all three observer interfaces, so a single instance per SDK instance
 * receives app, tracking and user events, and every call is scoped by the held SdkInstance's
 * logger and instance id.
 */
internal class CampaignsCoreStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver, SdkTrackingStateObserver,
    UserStateObserver {

    private val tag = "CAMPAIGNS_CORE_1.6.0_CampaignsCoreStateObserver"

    companion object {

        private const val TAG = "CAMPAIGNS_CORE_1.6.0_CampaignsCoreStateObserverCompanion"

        /**
         * Keyed by instance id, so each SDK instance gets its own observer.
         */
        private val stateObserverCache = CachedInstanceProvider<CampaignsCoreStateObserver>()

        /**
         * Touches only the cache and calls no Notifier method.
         */
        fun removeInstance(instanceId: String) {
            stateObserverCache.removeInstance(instanceId)
        }

        fun setupStateObserver(context: Context, sdkInstance: SdkInstance) {
            sdkInstance.logger.log(
                message = {
                    "$TAG setupStateObserver() : "
                }
            )
            // The three Notifier registrations sit inside the factory lambda, so they run only
            // when the lambda runs to create an observer for this id, not on every setup call.
            stateObserverCache.getOrPut(sdkInstance.instanceMeta.instanceId) {
                CampaignsCoreStateObserver(context = context, sdkInstance = sdkInstance).also {
                    sdkInstance.logger.log(message = {
                        "$TAG setupStateObserver() : setting up campaigns core event listener for " +
                                "instance ${sdkInstance.instanceMeta.instanceId}"
                    })

                    Notifier.addAppStateObserver(sdkInstance, it)
                    Notifier.addUserStateObserver(sdkInstance, it)
                    Notifier.addSdkTrackingStateObserver(sdkInstance, it)
                }
            }
        }
    }

    override fun onStateChange(data: AppStateData) {
        sdkInstance.logger.log(
            message = {
                "$tag onStateChange() : $data"
            }
        )
        // Created and new-intent activity events both go to handleActivityIntent, so a link is
        // handled the same way whether it arrives with a fresh launch or through onNewIntent on an
        // existing activity. Other app states fall through to the empty else.
        when (data.state) {
            AppState.ACTIVITY_CREATED -> {
                handleStateObserverTask(sdkInstance, data) {
                    this.sdkInstance.logger.log(
                        message = {
                            "$tag onStateChange() : activity created"
                        })
                    handleActivityIntent(data)
                }
            }

            AppState.ACTIVITY_ON_NEW_INTENT -> {
                handleStateObserverTask(sdkInstance, data) {
                    this.sdkInstance.logger.log(
                        message = {
                            "$tag onStateChange() : activity new intent"
                        })
                    handleActivityIntent(data)
                }
            }

            // Foreground and background handling both pass the application context rather than the
            // held context.
            AppState.APP_FOREGROUND -> {
                handleStateObserverTask(sdkInstance, data) {
                    UniversalLinkClickHandler.getInstance(this.sdkInstance)
                        .syncUniversalLinkClickData(context.applicationContext)
                }
            }

            AppState.APP_BACKGROUND -> {
                handleStateObserverTask(sdkInstance, data) {
                    UniversalLinkClickHandler.getInstance(this.sdkInstance)
                        .onAppBackground(context.applicationContext)
                }
            }

            else -> {}
        }
    }

    override fun onStateChange(data: SdkTrackingStateData) {
        sdkInstance.logger.log(
            message = {
                "$tag onStateChange() : "
            }
        )

        when (data.state) {
            // This branch is not wrapped in handleStateObserverTask. The shared helper receives a
            // new DatabaseMigrationHandler on each event.
            SdkTrackingState.SDK_STORAGE_STATE_CHANGED -> {
                handleStorageConfigurationChange(
                    context = context,
                    sdkInstance = sdkInstance,
                    stateData = data,
                    tag = tag,
                    migrationHandler = DatabaseMigrationHandler()
                )
            }

            SdkTrackingState.SDK_DE_INITIALISED -> {
                handleStateObserverTask(sdkInstance, data) {
                    deInitialiseModule()
                }
            }

            // An environment switch clears only identifier data. A disabled SDK or an opt-out,
            // below, clears all module data through clearData.
            SdkTrackingState.SDK_ENVIRONMENT_SWITCHED -> {
                handleStateObserverTask(sdkInstance, data) {
                    CampaignsCoreRepository.repository(sdkInstance, context).clearIdentifiersData()
                }
            }

            SdkTrackingState.SDK_DISABLED, SdkTrackingState.DATA_TRACKING_OPTED_OUT -> {
                handleStateObserverTask(sdkInstance, data) {
                    CampaignsCoreRepository.repository(sdkInstance, context).clearData()
                }
            }

            else -> {

            }
        }
    }

    override fun onStateChange(data: UserStateData) {
        sdkInstance.logger.log(
            message = {
                "$tag onStateChange() : $data"
            }
        )

        when (data.state) {
            UserState.USER_IDENTITY_UPDATED -> {
                handleStateObserverTask(sdkInstance, data) {
                    // Reads the map stored under previousIdentities in the event bundle. If it is
                    // missing, an empty map is saved instead, so the repository still records
                    // identifiers, and the update time is stamped right after with currentMillis.
                    val updatedIdentities =
                        data.data.getMap<String, String>("previousIdentities") ?: emptyMap()
                    CampaignsCoreRepository.repository(sdkInstance, context)
                        .savePreviousUserIdentifiers(updatedIdentities)
                    CampaignsCoreRepository.repository(sdkInstance, context)
                        .saveUserIdentifierUpdateTime(currentMillis())
                }
            }

            // Unregistering a user clears all module data. The start of a logout or a deletion,
            // below, clears only identifier data.
            UserState.USER_UN_REGISTERED -> {
                handleStateObserverTask(sdkInstance, data) {
                    CampaignsCoreRepository.repository(sdkInstance, context).clearData()
                }
            }

            UserState.LOGOUT_STARTED, UserState.USER_DELETION_STARTED -> {
                handleStateObserverTask(sdkInstance, data) {
                    CampaignsCoreRepository.repository(sdkInstance, context).clearIdentifiersData()
                }
            }

            else -> {}
        }
    }

    /**
     * Removal runs in the order handler, repository, then this observer's cache entry. Any
     * throwable is logged rather than propagated, and an exception in one step skips the removals
     * after it.
     */
    private fun deInitialiseModule() {
        try {
            sdkInstance.logger.log(message = {
                "$tag deInitialiseModule(): "
            })

            UniversalLinkClickHandler.removeInstance(sdkInstance.instanceMeta.instanceId)
            CampaignsCoreRepository.removeInstance(sdkInstance.instanceMeta.instanceId)
            Companion.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (t: Throwable) {
            sdkInstance.logger.log(
                1,
                t,
                message = {
                    "$tag deInitialiseModule() : "
                }
            )
        }
    }

    private fun handleActivityIntent(data: AppStateData) {
        // The URI and the extras may each be absent, and the nullable casts let IntentMetaData
        // carry nulls. A non-null value of another type under either key would throw
        // ClassCastException inside this call.
        val intentMetaData = IntentMetaData(
            data.data.getObject("activityIntentUri") as Uri?,
            data.data.getObject("activityIntentExtras") as Bundle?
        )

        UniversalLinkClickHandler.getInstance(sdkInstance)
            .handleIntent(context, intentMetaData)
    }
}
