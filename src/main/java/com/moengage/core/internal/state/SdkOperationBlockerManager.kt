package com.moengage.core.internal.state

import android.content.Context
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.initialisation.OperationBlocker
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.coreRepository
import java.util.Collections

/**
 * Manages SDK blockers for a particular instance.
 * <p> This manager will handle all the SDK level operation blockers.
 *
 * @see OperationBlocker
 */
internal class SdkOperationBlockerManager(
    private val sdkInstance: SdkInstance,
) {

    private val tag = "Core_SdkOperationBlockerManager"

    /**
     * Covers every blocker this manager handles. setOf keeps insertion order, so the evaluation
     * order is account, then SDK status, then user context.
     */
    private val defaultBlockers = setOf(
        OperationBlocker.ACCOUNT_SUSPENDED,
        OperationBlocker.SDK_DISABLED,
        OperationBlocker.USER_STATE_CONTEXT_INVALID,
    )

    /**
     * Cached copy of operationBlockers.isEmpty(), true only when no blocker is present. It is
     * recomputed after every single-blocker evaluation and read without taking the lock.
     */
    private var isOperational = true
    private val operationBlockers = Collections.synchronizedSet(mutableSetOf<OperationBlocker>())
    private val lock = Any()

    /**
     * SDK_DISABLED is never added here, so a fresh manager does not report the SDK as disabled
     * until evaluateAndUpdateInstanceStateBlocker runs for SDK_DISABLED.
     */
    init {
        if (!sdkInstance.remoteConfig.isAppEnabled()) {
            operationBlockers.add(OperationBlocker.ACCOUNT_SUSPENDED)
        }
        // When registration is enabled, the instance starts blocked until an evaluation confirms
        // the user is registered.
        if (sdkInstance.initConfig.userRegistrationConfig.isRegistrationEnabled()) {
            operationBlockers.add(OperationBlocker.USER_STATE_CONTEXT_INVALID)
        }
        isOperational = operationBlockers.isEmpty()
    }

    /**
     * Evaluates and updates operation blockers based on their state.
     *
     * @param context The context used for evaluation.
     * @param blockers A set of operation blockers to evaluate and update (default is defaultBlockers).
     */
    internal fun evaluateAndUpdateInstanceStateBlockers(
        context: Context,
        blockers: Set<OperationBlocker> = defaultBlockers,
    ) {
        sdkInstance.logger.log {
            "$tag evaluateAndUpdateInstanceStateBlockers() : "
        }
        // Each blocker takes the lock separately, so a reader may see some blockers already
        // updated and others not yet.
        blockers.forEach {
            evaluateAndUpdateInstanceStateBlocker(context, it)
        }
    }

    /**
     * Evaluates and updates a single operation blocker based on its state.
     *
     * @param context The context used for evaluation.
     * @param blocker The operation blocker to evaluate and update.
     */
    internal fun evaluateAndUpdateInstanceStateBlocker(
        context: Context,
        blocker: OperationBlocker,
    ) {
        // Holding the lock makes the add or remove and the isOperational recompute one step.
        // Readers using the lock never see the set changed while the flag is stale.
        synchronized(lock) {
            sdkInstance.logger.log {
                "$tag evaluateAndUpdateInstanceStateBlocker() : $blocker"
            }
            when (blocker) {
                OperationBlocker.ACCOUNT_SUSPENDED -> {
                    if (isAccountActive()) {
                        sdkInstance.logger.log {
                            "$tag evaluateAndUpdateInstanceStateBlocker() : Account is active."
                        }
                        operationBlockers.remove(blocker)
                    } else {
                        sdkInstance.logger.log {
                            "$tag evaluateAndUpdateInstanceStateBlocker() : Account is suspended."
                        }
                        operationBlockers.add(blocker)
                    }
                }

                OperationBlocker.SDK_DISABLED -> {
                    if (isSdkEnabled(context)) {
                        sdkInstance.logger.log {
                            "$tag evaluateAndUpdateInstanceStateBlocker() : SDK is enabled."
                        }
                        operationBlockers.remove(blocker)
                    } else {
                        sdkInstance.logger.log {
                            "$tag evaluateAndUpdateInstanceStateBlocker() : SDK is disabled."
                        }
                        operationBlockers.add(blocker)
                    }
                }

                OperationBlocker.USER_STATE_CONTEXT_INVALID -> {
                    if (isUserStateContextValid(context)) {
                        sdkInstance.logger.log {
                            "$tag evaluateAndUpdateInstanceStateBlocker() : User state context is valid."
                        }
                        operationBlockers.remove(blocker)
                    } else {
                        sdkInstance.logger.log {
                            "$tag evaluateAndUpdateInstanceStateBlocker() : User state context is invalid."
                        }
                        operationBlockers.add(blocker)
                    }
                }
            }
            // A single remaining blocker of any kind makes the instance non-operational.
            isOperational = operationBlockers.isEmpty()
        }
    }

    /**
     * Checks if the account associated with this instance is active (not suspended).
     *
     * @return `true` if the account is active, `false` if it's suspended.
     */
    internal fun isAccountActive(): Boolean = sdkInstance.remoteConfig.isAppEnabled()

    /**
     * Checks if the SDK operation is blocked by the specified blocker.
     *
     * @param blocker The operation blocker to check.
     * @return `true` if the operation is blocked, `false` otherwise.
     */
    fun isBlockedBy(blocker: OperationBlocker): Boolean {
        // The set is already synchronized. The shared lock also orders this read against an
        // evaluation in progress.
        return synchronized(lock) {
            operationBlockers.contains(blocker)
        }
    }

    /**
     * Checks if the SDK operation is NOT blocked by the specified blocker.
     *
     * @param blocker The operation blocker to check.
     * @return `true` if the operation is not blocked, `false` otherwise.
     */
    fun isNotBlockedBy(blocker: OperationBlocker): Boolean {
        return synchronized(lock) {
            !operationBlockers.contains(blocker)
        }
    }

    /**
     * Checks if the SDK instance is in an operational state.
     *
     * @return `true` if the instance is operational, `false` otherwise.
     */
    internal fun isOperational(): Boolean = isOperational

    /**
     * Checks if the SDK is enabled.
     *
     * @param context The context used for checking.
     * @return `true` if the SDK is enabled, `false` if it's disabled.
     */
    internal fun isSdkEnabled(context: Context): Boolean {
        return sdkInstance.coreRepository(context)
            .getSdkStatus().isEnabled()
    }

    /**
     * Checks if the user state context is valid, i.e. the user is registered.
     *
     * @param context The context used for checking.
     * @return `true` if the user state context is valid, `false` otherwise.
     */
    internal fun isUserStateContextValid(context: Context): Boolean {
        return CoreUtils.isUserRegistered(context, sdkInstance)
    }

    companion object {

        private val instance = CachedInstanceProvider<SdkOperationBlockerManager>()

        /**
         * Clears the cached instances of SdkOperationBlockerManager.
         *
         */
        fun clearCache() {
            instance.clear()
        }

        /**
         * Gets or creates an instance of SdkOperationBlockerManager for the specified SdkInstance.
         *
         * @param sdkInstance The SdkInstance for which to get or create the manager.
         * @return An instance of SdkOperationBlockerManager.
         */
        @JvmSynthetic
        internal fun getInstance(sdkInstance: SdkInstance): SdkOperationBlockerManager {
            // Managers are cached per instance id, so every call with the same id returns the
            // manager built for that id, with its blocker state.
            return instance.getOrPut(sdkInstance.instanceMeta.instanceId) {
                SdkOperationBlockerManager(sdkInstance)
            }
        }

        /**
         * Removes an instance of SdkOperationBlockerManager with the specified instance ID.
         *
         * @param instanceId The ID of the instance to remove.
         */
        @JvmSynthetic
        internal fun removeInstance(instanceId: String) {
            // Once removed, the next getInstance for this id builds a new manager and recomputes
            // the blockers from the current config.
            instance.removeInstance(instanceId)
        }
    }
}
