/*
 * Sends user state changes (logout, session, identity, registration, deletion, unique id) to
 * registered observers. Each on* method packs its arguments into a Data map. It wraps that map in
 * a UserStateData with a fixed state and async flag, then passes it to notifyObservers.
 * notifyObservers calls every observer in turn on the caller's thread, under the set's lock. The
 * shouldHandleAsync flag is only passed along inside the data.
 */
package com.moengage.core.internal.notifier.state

import com.moengage.core.internal.analytics.trafficSourceToJson
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.collection.emptyDataMap
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import java.util.Collections

internal class UserStateNotifier(private val sdkInstance: SdkInstance) {

    private val tag = "Core_StateNotifier"

    /**
     * Synchronise access to [observers] to ensure only one thread is modifying
     * [observers] at a time, thus preventing ConcurrentModificationException.
     */
    private val observers = Collections.synchronizedSet(mutableSetOf<UserStateObserver>())

    private fun notifyObservers(data: UserStateData) {
        sdkInstance.logger.log { "$tag notifyObservers() : Notifying observers - $data" }
        try {
            // Iterating a synchronizedSet needs a manual lock on the set itself. While it is held,
            // addObserver and removeObserver on other threads wait until every observer has
            // returned.
            synchronized(observers) {
                for (observer in observers) {
                    // Each observer call has its own catch, so one throwing observer is logged and
                    // the remaining observers are still called.
                    try {
                        observer.onStateChange(data)
                    } catch (e: Throwable) {
                        sdkInstance.logger.log(1, e) { "$tag () : " }
                    }
                }
            }
        } catch (e: Throwable) {
            // This outer catch handles failures in the iteration itself rather than in a single
            // observer.
            sdkInstance.logger.log(1, e) { "$tag notifyObservers() : " }
        }
    }

    fun addObserver(observer: UserStateObserver) {
        try {
            // Adding an observer already in the set has no effect, so it is still notified once
            // per change.
            observers.add(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag addObserver() : " }
        }
    }

    fun onLogoutCompleted(isForced: Boolean) {
        sdkInstance.logger.log { "$tag onLogoutCompleted() : " }
        val data = buildDataMap {
            put("isForced", isForced)
        }
        // LOGOUT_COMPLETED is flagged async, while LOGOUT_STARTED is not. Both carry the same
        // isForced key.
        notifyObservers(UserStateData(UserState.LOGOUT_COMPLETED, shouldHandleAsync = true, data))
    }

    fun onLogoutStarted(isForced: Boolean) {
        sdkInstance.logger.log { "$tag onLogoutStarted() : " }
        val data = buildDataMap {
            put("isForced", isForced)
        }
        // The flag is false here. Because notifyObservers runs inline, this call returns only
        // after every observer's onStateChange has returned.
        notifyObservers(UserStateData(UserState.LOGOUT_STARTED, shouldHandleAsync = false, data))
    }

    fun onSessionChanged(session: UserSession) {
        sdkInstance.logger.log { "$tag onSessionChanged() : session - $session" }
        val data = buildDataMap {
            put("sessionId", session.sessionId)
            put("startTime", session.startTime)
            // The "source" key is added only when the traffic source converts to non-null JSON, so
            // observers must handle its absence.
            val sourceObject = session.source.trafficSourceToJson()
            if (sourceObject != null) {
                put("source", sourceObject)
            }
        }
        notifyObservers(UserStateData(UserState.SESSION_CHANGED, shouldHandleAsync = true, data))
    }

    fun onUserDeletion() {
        sdkInstance.logger.log { "$tag onUserDeletion() : " }
        // Deletion carries no payload, so observers get an empty data map with only the state set.
        notifyObservers(UserStateData(UserState.USER_DELETED, shouldHandleAsync = false, emptyDataMap()))
    }

    fun onUserIdentitySet(identities: Map<String, String>) {
        sdkInstance.logger.log { "$tag onUserIdentitySet() : $identities" }
        val data = buildDataMap {
            put("identities", identities)
        }
        notifyObservers(UserStateData(UserState.USER_IDENTITY_SET, shouldHandleAsync = true, data))
    }

    fun onUserIdentityUpdated(identity: Map<String, String>, previousIdentity: Map<String, String>) {
        sdkInstance.logger.log { "$tag onUserIdentityUpdated() : current: $identity, previous:$previousIdentity" }
        val data = buildDataMap {
            put("identities", identity)
            // Both the new and the previous identity maps are sent, so observers can compare them.
            put("previousIdentities", previousIdentity)
        }
        notifyObservers(UserStateData(UserState.USER_IDENTITY_UPDATED, shouldHandleAsync = true, data))
    }

    fun onUserRegistered() {
        sdkInstance.logger.log { "$tag onUserRegistered() : " }
        // USER_REGISTERED is flagged async, while USER_UN_REGISTERED below is flagged false.
        notifyObservers(UserStateData(UserState.USER_REGISTERED, shouldHandleAsync = true, emptyDataMap()))
    }

    fun onUserUnRegistered() {
        sdkInstance.logger.log { "$tag onUserUnRegistered() : " }
        notifyObservers(UserStateData(UserState.USER_UN_REGISTERED, shouldHandleAsync = false, emptyDataMap()))
    }

    fun onUserUniqueIdSet(uniqueId: String) {
        sdkInstance.logger.log { "$tag onUserUniqueIdSet() : $uniqueId" }
        val data = buildDataMap {
            put("uid", uniqueId)
        }
        notifyObservers(UserStateData(UserState.USER_UNIQUE_ID_SET, shouldHandleAsync = true, data))
    }

    fun removeObserver(observer: UserStateObserver) {
        try {
            // Removing an observer that was never added leaves the set unchanged.
            observers.remove(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag removeObserver() : " }
        }
    }
}
