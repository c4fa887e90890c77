/*
 * Announces user events for one SdkInstance (logout, deletion, identity, unique id, registration
 * and session changes) to UserStateObserver objects. Each public on... method first writes a log
 * line prefixed with the notifier's tag. It then wraps a fixed UserState and its payload in
 * UserStateData and passes that to notifyObservers from BaseNotifier, and notifyStateChange
 * forwards each delivery to an observer's onStateChange. LOGOUT_COMPLETED, SESSION_CHANGED,
 * USER_IDENTITY_SET, USER_IDENTITY_UPDATED, USER_REGISTERED and USER_UNIQUE_ID_SET use
 * shouldHandleAsync true, and the other five events use false. The companion object caches
 * notifiers by workspace instanceId.
 */
package com.moengage.core.internal.notifier.userstate

import com.moengage.core.internal.analytics.trafficSourceToJson
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.collection.emptyDataMap
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.notifier.BaseNotifier

internal class UserStateNotifier(private val sdkInstance: SdkInstance) :
    BaseNotifier<UserStateData, UserStateObserver>(
        sdkInstance = sdkInstance, tag = "Core_UserStateNotifier"
    ) {

    /**
     * Sends the same isForced key as onLogoutStarted, but this completion event is flagged true
     * for async handling while the start event is not.
     */
    fun onLogoutCompleted(isForced: Boolean) {
        sdkInstance.logger.log { "$tag onLogoutCompleted() : " }
        notifyObservers(
            UserStateData(
                state = UserState.LOGOUT_COMPLETED, shouldHandleAsync = true,
                data = buildDataMap {
                    put("isForced", isForced)
                }
            )
        )
    }

    fun onLogoutStarted(isForced: Boolean) {
        sdkInstance.logger.log { "$tag onLogoutStarted() : " }
        notifyObservers(
            UserStateData(
                state = UserState.LOGOUT_STARTED, shouldHandleAsync = false,
                data = buildDataMap {
                    put("isForced", isForced)
                }
            )
        )
    }

    /**
     * The payload always holds sessionId and startTime. The source key is added only when
     * trafficSourceToJson returns non-null, so observers must treat source as optional.
     */
    fun onSessionChanged(session: UserSession) {
        sdkInstance.logger.log { "$tag onSessionChanged() : session - $session" }
        notifyObservers(
            UserStateData(
                state = UserState.SESSION_CHANGED, shouldHandleAsync = true,
                data = buildDataMap {
                    put("sessionId", session.sessionId)
                    put("startTime", session.startTime)
                    session.source.trafficSourceToJson()?.let { put("source", it) }
                }
            )
        )
    }

    /**
     * Deletion start and completion both carry an empty payload and pass shouldHandleAsync false.
     */
    fun onUserDeletionCompleted() {
        sdkInstance.logger.log { "$tag onUserDeletionCompleted() : " }
        notifyObservers(
            UserStateData(
                state = UserState.USER_DELETION_COMPLETED, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }

    fun onUserDeletionStarted() {
        sdkInstance.logger.log { "$tag onUserDeletionStarted() : " }
        notifyObservers(
            UserStateData(
                state = UserState.USER_DELETION_STARTED, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }

    /**
     * The identities map is put in as given, so an empty map still fires the event, with an empty
     * identities value.
     */
    fun onUserIdentitySet(identities: Map<String, String>) {
        sdkInstance.logger.log { "$tag onUserIdentitySet() : $identities" }
        notifyObservers(
            UserStateData(
                state = UserState.USER_IDENTITY_SET, shouldHandleAsync = true,
                data = buildDataMap {
                    put("identities", identities)
                }
            )
        )
    }

    /**
     * Sends the current and prior identity maps under identities and previousIdentities, so an
     * observer can compare the two.
     */
    fun onUserIdentityUpdated(
        identity: Map<String, String>,
        previousIdentity: Map<String, String>
    ) {
        // Writes both maps to the log in full, with every identity value included.
        sdkInstance.logger.log {
            "$tag onUserIdentityUpdated() : current: $identity, previous:$previousIdentity"
        }
        notifyObservers(
            UserStateData(
                state = UserState.USER_IDENTITY_UPDATED, shouldHandleAsync = true,
                data = buildDataMap {
                    put("identities", identity)
                    put("previousIdentities", previousIdentity)
                }
            )
        )
    }

    fun onUserRegistered() {
        sdkInstance.logger.log { "$tag onUserRegistered() : " }
        notifyObservers(
            UserStateData(
                state = UserState.USER_REGISTERED, shouldHandleAsync = true,
                data = emptyDataMap()
            )
        )
    }

    fun onUserUnRegistered() {
        sdkInstance.logger.log { "$tag onUserUnRegistered() : " }
        notifyObservers(
            UserStateData(
                state = UserState.USER_UN_REGISTERED, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }

    fun onUserUnRegistrationStart() {
        sdkInstance.logger.log { "$tag onUserUnRegistrationStart() : " }
        notifyObservers(
            UserStateData(
                state = UserState.USER_UN_REGISTRATION_STARTED, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }

    /**
     * The id is stored under the short key uid, not uniqueId, and the log line above also prints
     * the id itself.
     */
    fun onUserUniqueIdSet(uniqueId: String) {
        sdkInstance.logger.log { "$tag onUserUniqueIdSet() : $uniqueId" }
        notifyObservers(
            UserStateData(
                state = UserState.USER_UNIQUE_ID_SET, shouldHandleAsync = true,
                data = buildDataMap {
                    put("uid", uniqueId)
                }
            )
        )
    }

    /**
     * Delivers one event to one observer by calling its onStateChange with the data unchanged.
     */
    override fun notifyStateChange(observer: UserStateObserver, data: UserStateData) {
        observer.onStateChange(data)
    }

    companion object {
        /**
         * Cache of notifiers keyed by instanceMeta.instanceId, shared by all callers of
         * getUserStateNotifier.
         */
        private val userStateNotifiers = CachedInstanceProvider<UserStateNotifier>()
        /**
         * Builds a notifier bound to the given SdkInstance only when the provider holds none for
         * its instanceId.
         */
        internal fun getUserStateNotifier(sdkInstance: SdkInstance): UserStateNotifier {
            return userStateNotifiers.getOrPut(sdkInstance.instanceMeta.instanceId) {
                UserStateNotifier(sdkInstance)
            }
        }

        internal fun clear() {
            userStateNotifiers.clear()
        }

        /**
         * Drops the notifier for one instanceId only, while clear empties the cache for every
         * workspace.
         */
        internal fun removeInstance(instanceId: String) {
            userStateNotifiers.removeInstance(instanceId)
        }
    }

}
