/*
 * Routes SDK lifecycle, app-state, user-state and tracked-action events to observer notifiers. The
 * target is either the single global app-state notifier or a per-instance notifier obtained
 * through a getter taking the SdkInstance. Every add/remove method resolves that notifier and
 * registers or unregisters the observer on it, and every notify/on method does the same lookup and
 * forwards its arguments unchanged. Observer lists live in those notifier objects, which
 * clearAllCachedInstances and clearInstance reset. Methods with a nullable instance go to the
 * global notifier when it is null and to the per-instance one otherwise, never both.
 */
package com.moengage.core.internal.notifier

import android.app.Activity
import android.content.Intent
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.model.storage.StorageEncryptionState
import com.moengage.core.internal.notifier.action.ActionNotifier
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateNotifier
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.appstate.GlobalAppStateNotifier
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateNotifier
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.userstate.UserStateNotifier
import com.moengage.core.internal.notifier.userstate.UserStateObserver
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.model.SdkState

/**
 * Stateless singleton facade: apart from TAG it holds no fields, so all behaviour depends on the
 * notifier objects it calls into.
 */
internal object Notifier {

    /**
     * Prefixed to every log message written by this object, whether through Logger.print or an
     * instance logger.
     */
    private const val TAG = "Core_Notifier"

    /**
     * Registers on the global notifier, which is not tied to any SdkInstance; such observers are
     * reached only by the null-instance branches of notifyActivityStateChange, onAppBackground and
     * onAppForeground.
     */
    fun addAppStateObserver(observer: AppStateObserver) {
        GlobalAppStateNotifier.addObserver(observer)
    }

    fun removeAppStateObserver(observer: AppStateObserver) {
        GlobalAppStateNotifier.removeObserver(observer)
    }

    /**
     * Resolves the action notifier for sdkInstance through ActionNotifier.getActionNotifier and
     * adds the observer there; removeActionObserver is the matching call with the same instance.
     */
    fun addActionObserver(sdkInstance: SdkInstance, observer: ActionObserver) {
        ActionNotifier
            .getActionNotifier(sdkInstance)
            .addObserver(observer)
    }

    /**
     * Overload of the global addAppStateObserver: passing an sdkInstance puts the observer on that
     * instance's notifier instead, so it hears only calls made with a non-null instance.
     */
    fun addAppStateObserver(sdkInstance: SdkInstance, observer: AppStateObserver) {
        AppStateNotifier
            .getAppStateNotifier(sdkInstance)
            .addObserver(observer)
    }

    /**
     * Observers added here receive the logout, user-deletion, session, identity and registration
     * callbacks forwarded further down.
     */
    fun addUserStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) {
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .addObserver(observer)
    }

    /**
     * Observers added here receive SDK enable/disable, initialisation, storage-state,
     * remote-config, environment-switch and opt-in/opt-out callbacks.
     */
    fun addSdkTrackingStateObserver(
        sdkInstance: SdkInstance,
        observer: SdkTrackingStateObserver
    ) {
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .addObserver(observer)
    }

    /**
     * Resets all four per-instance notifier holders and also clears the global app-state observers
     * unconditionally, unlike clearInstance, where the global reset is optional.
     */
    fun clearAllCachedInstances() {
        Logger.print { "$TAG clearAllCachedInstances(): " }
        ActionNotifier.clear()
        UserStateNotifier.clear()
        AppStateNotifier.clear()
        SdkTrackingStateNotifier.clear()
        GlobalAppStateNotifier.clearObservers()
    }

    /**
     * Removes the entries keyed by instanceId from each per-instance holder; for example
     * clearInstance("a", false) drops instance "a" everywhere but leaves the global app-state
     * observers in place.
     */
    internal fun clearInstance(
        instanceId: String,
        shouldRemoveGlobalInstance: Boolean
    ) {
        Logger.print { "$TAG clearInstance(): for $instanceId and shouldRemoveGlobalInstance: $shouldRemoveGlobalInstance" }
        ActionNotifier.removeInstance(instanceId)
        UserStateNotifier.removeInstance(instanceId)
        AppStateNotifier.removeInstance(instanceId)
        SdkTrackingStateNotifier.removeInstance(instanceId)
        if (shouldRemoveGlobalInstance) {
            GlobalAppStateNotifier.clearObservers()
        }
    }

    /**
     * Must be given the same sdkInstance used when adding, since the removal happens on that
     * instance's action notifier only.
     */
    fun removeActionObserver(sdkInstance: SdkInstance, observer: ActionObserver) {
        ActionNotifier
            .getActionNotifier(sdkInstance)
            .removeObserver(observer)
    }

    fun removeAppStateObserver(sdkInstance: SdkInstance, observer: AppStateObserver) {
        AppStateNotifier
            .getAppStateNotifier(sdkInstance)
            .removeObserver(observer)
    }

    /**
     * Counterpart of addUserStateObserver despite the shorter name; it removes from the user-state
     * notifier of sdkInstance.
     */
    fun removeStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) {
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .removeObserver(observer)
    }

    /**
     * Counterpart of addSdkTrackingStateObserver, with the words of the name in a different order.
     */
    fun removeSdkStateTrackingObserver(
        sdkInstance: SdkInstance,
        observer: SdkTrackingStateObserver
    ) {
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .removeObserver(observer)
    }

    /**
     * The instance defaults to null, so a caller that omits it reaches only the global notifier;
     * the null branch logs through Logger.print because no instance logger exists there.
     */
    internal fun notifyActivityStateChange(
        state: AppState,
        activity: Activity,
        instance: SdkInstance? = null
    ) {
        if (instance == null) {
            Logger.print { "$TAG notifyActivityStateChange() : " }
            GlobalAppStateNotifier.onActivityStateChange(state, activity)
            return
        }
        instance.logger.log { "$TAG notifyActivityStateChange() : " }
        AppStateNotifier.getAppStateNotifier(instance)
            .onActivityStateChange(state, activity)
    }

    /**
     * Notifies on activity state change
     *
     * @param state [AppState] of the activity.
     * @param instance [SdkInstance] to notify, or null to notify the global observers.
     * @param intent [Intent] : Current activity's intent.
     */
    internal fun notifyActivityStateChange(
        state: AppState,
        intent: Intent,
        instance: SdkInstance? = null
    ) {
        // Same dispatch as the Activity overload but forwards the Intent; the early return means
        // one call never reaches both the global and the per-instance observers.
        if (instance == null) {
            Logger.print { "$TAG notifyActivityStateChange() : " }
            GlobalAppStateNotifier.onActivityStateChange(state, intent)
            return
        }
        instance.logger.log { "$TAG notifyActivityStateChange() : " }
        AppStateNotifier
            .getAppStateNotifier(instance)
            .onActivityStateChange(state, intent)
    }

    /**
     * Only the tracking-state notifier of this instance is told about the environment switch; no
     * user-state or action observers are involved.
     */
    internal fun notifySDKEnvironmentSwitched(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG notifySDKEnvironmentSwitched() : " }
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .onSDKEnvironmentSwitch()
    }

    internal fun notifySDKRemoteConfigSync(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG notifySDKRemoteConfigSync() : " }
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .onSDKRemoteConfigSync()
    }

    /**
     * The event goes to the notifier of sdkInstance, not of previousSdkInstance; the two states,
     * the previous instance and both DbAdapters are passed through in the same order for observers
     * to use.
     */
    internal fun notifySDKStorageStateChanged(
        sdkInstance: SdkInstance,
        previousState: StorageEncryptionState,
        currentState: StorageEncryptionState,
        previousSdkInstance: SdkInstance,
        unEncryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        sdkInstance.logger.log { "$TAG notifySDKStorageStateChanged() : " }
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .onSDKStorageStateChange(
                previousState,
                currentState,
                previousSdkInstance,
                unEncryptedDbAdapter,
                encryptedDbAdapter
            )
    }

    /**
     * Only notifies observers with the removeGlobalInstance flag; it does not itself call
     * clearInstance or clear any notifier.
     */
    internal fun notifySdkDeInitialised(
        sdkInstance: SdkInstance,
        removeGlobalInstance: Boolean
    ) {
        sdkInstance.logger.log { "$TAG notifySdkDeInitialised() : " }
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .onSdkDeInitialised(removeGlobalInstance)
    }

    /**
     * Like the other SDK lifecycle notifications, this reaches only observers registered through
     * addSdkTrackingStateObserver for this instance.
     */
    internal fun notifySdkInitialised(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG notifySdkInitialised() : " }
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .onSdkInitialised()
    }

    internal fun notifySetupSdkForBackgroundMode(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG notifySetupSdkForBackgroundMode() : " }
        SdkTrackingStateNotifier
            .getSdkTrackingStateNotifier(sdkInstance)
            .onSetupSdkForBackgroundMode()
    }

    /**
     * Unlike most methods here it writes no log line; a null instance selects the global notifier,
     * as in onAppForeground.
     */
    internal fun onAppBackground(instance: SdkInstance? = null) {
        if (instance == null) {
            GlobalAppStateNotifier.onAppBackground()
            return
        }
        AppStateNotifier.getAppStateNotifier(instance).onAppBackground()
    }

    internal fun onAppForeground(instance: SdkInstance? = null) {
        if (instance == null) {
            GlobalAppStateNotifier.onAppForeground()
            return
        }
        AppStateNotifier.getAppStateNotifier(instance).onAppForeground()
    }

    /**
     * The flag picks exactly one callback: true calls onDataTrackingOptIn, false calls
     * onDataTrackingOptOut, each on the same instance's notifier.
     */
    internal fun onDataTrackingPreferenceChanged(
        sdkInstance: SdkInstance,
        isOptedIn: Boolean
    ) {
        sdkInstance.logger.log { "$TAG onDataTrackingPreferenceChanged() : $isOptedIn" }

        if (isOptedIn) {
            SdkTrackingStateNotifier
                .getSdkTrackingStateNotifier(sdkInstance)
                .onDataTrackingOptIn()
        } else {
            SdkTrackingStateNotifier
                .getSdkTrackingStateNotifier(sdkInstance)
                .onDataTrackingOptOut()
        }
    }

    /**
     * The Event object is handed to action observers as is, after being written into the log
     * message.
     */
    internal fun onEventTracked(sdkInstance: SdkInstance, event: Event) {
        sdkInstance.logger.log { "$TAG onEventTracked() : Even: $event" }
        ActionNotifier
            .getActionNotifier(sdkInstance)
            .onEventTracked(event)
    }

    /**
     * shouldClearData is forwarded unchanged, matching the flag passed to onLogoutStarted for the
     * same logout.
     */
    internal fun onLogoutCompleted(sdkInstance: SdkInstance, shouldClearData: Boolean) {
        sdkInstance.logger.log { "$TAG onLogoutCompleted() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onLogoutCompleted(shouldClearData)
    }

    internal fun onLogoutStarted(sdkInstance: SdkInstance, shouldClearData: Boolean) {
        sdkInstance.logger.log { "$TAG onLogoutStarted() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onLogoutStarted(shouldClearData)
    }

    /**
     * Each SdkState value maps to one callback: ENABLED to onSdkEnable and DISABLED to
     * onSdkDisable; no other value is handled.
     */
    internal fun onSdkChange(sdkInstance: SdkInstance, state: SdkState) {
        sdkInstance.logger.log { "$TAG onSdkChange() : $state" }
        when (state) {
            SdkState.ENABLED -> {
                SdkTrackingStateNotifier
                    .getSdkTrackingStateNotifier(sdkInstance)
                    .onSdkEnable()
            }

            SdkState.DISABLED -> {
                SdkTrackingStateNotifier
                    .getSdkTrackingStateNotifier(sdkInstance)
                    .onSdkDisable()
            }
        }
    }

    /**
     * The session is logged in full before being forwarded to user-state observers.
     */
    internal fun onSessionChanged(sdkInstance: SdkInstance, session: UserSession) {
        sdkInstance.logger.log { "$TAG onSessionChanged() : Session: $session" }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onSessionChanged(session)
    }

    internal fun onUserAttributeTracked(sdkInstance: SdkInstance, attribute: Attribute) {
        sdkInstance.logger.log { "$TAG onUserAttributeTracked() : $attribute" }
        ActionNotifier
            .getActionNotifier(sdkInstance)
            .onUserAttributeTracked(attribute)
    }

    internal fun onUserDeletionCompleted(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserDeletionCompleted() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserDeletionCompleted()
    }

    internal fun onUserDeletionStarted(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserDeletionStarted() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserDeletionStarted()
    }

    /**
     * The identities map is both logged and forwarded to user-state observers as one unit.
     */
    internal fun onUserIdentitySet(
        sdkInstance: SdkInstance,
        identities: Map<String, String>
    ) {
        sdkInstance.logger.log {
            "$TAG onUserIdentitySet() : Identifiers: $identities"
        }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserIdentitySet(identities)
    }

    /**
     * Writes no log line; the new identity and the previous one are forwarded in that order, so
     * observers can compare the two maps.
     */
    internal fun onUserIdentityUpdated(
        sdkInstance: SdkInstance,
        identity: Map<String, String>,
        previousIdentity: Map<String, String>
    ) {
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserIdentityUpdated(identity, previousIdentity)
    }

    /**
     * Completion of registration; onUserUnRegistrationStart and onUserUnRegistered bracket the
     * opposite flow.
     */
    internal fun onUserRegistered(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserRegistered() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserRegistered()
    }

    internal fun onUserUnRegistered(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserUnRegistered() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserUnRegistered()
    }

    internal fun onUserUnRegistrationStart(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserUnRegistrationStart() : " }
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserUnRegistrationStart()
    }

    /**
     * Writes no log line; the uniqueId string is forwarded unchanged to the user-state observers
     * of sdkInstance.
     */
    internal fun onUserUniqueIdSet(sdkInstance: SdkInstance, uniqueId: String) {
        UserStateNotifier
            .getUserStateNotifier(sdkInstance)
            .onUserUniqueIdSet(uniqueId)
    }
}
