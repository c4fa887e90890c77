/*
 * Extension functions on SdkInstance that send each blocker query and re-evaluation to the
 * SdkOperationBlockerManager cached under that instance's instanceId. The evaluate functions each
 * recheck one blocker and update the shared set. The query functions only read that set, so they
 * reflect the last evaluation or the manager's init defaults.
 */
@file:JvmName("SdkOperationBlockerManagerKt")

package com.moengage.core.internal.state

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.initialisation.OperationBlocker

@JvmSynthetic
internal fun SdkInstance.evaluateAccountSuspension(context: Context) {
    getSdkOperationBlockerManager().evaluateAndUpdateInstanceStateBlocker(
        context, OperationBlocker.ACCOUNT_SUSPENDED
    )
}

@JvmSynthetic
internal fun SdkInstance.evaluateSdkStatus(context: Context) {
    getSdkOperationBlockerManager().evaluateAndUpdateInstanceStateBlocker(
        context, OperationBlocker.SDK_DISABLED
    )
}

@JvmSynthetic
internal fun SdkInstance.evaluateUserContext(context: Context) {
    getSdkOperationBlockerManager().evaluateAndUpdateInstanceStateBlocker(
        context, OperationBlocker.USER_STATE_CONTEXT_INVALID
    )
}

@JvmSynthetic
internal fun SdkInstance.getSdkOperationBlockerManager(): SdkOperationBlockerManager =
    SdkOperationBlockerManager.getInstance(this)

@JvmSynthetic
internal fun SdkInstance.isAccountActive(): Boolean {
    // Reads the cached blocker rather than remote config directly, unlike the manager's own
    // isAccountActive.
    return getSdkOperationBlockerManager().isNotBlockedBy(OperationBlocker.ACCOUNT_SUSPENDED)
}

@JvmSynthetic
internal fun SdkInstance.isInstanceOperational(): Boolean {
    // Ignores USER_STATE_CONTEXT_INVALID, so this can be true while isOperational is false.
    return isAccountActive() && isSdkEnabled()
}

@JvmSynthetic
internal fun SdkInstance.isOperational(): Boolean {
    return getSdkOperationBlockerManager().isOperational()
}

@JvmSynthetic
internal fun SdkInstance.isSdkEnabled(): Boolean {
    return getSdkOperationBlockerManager().isNotBlockedBy(OperationBlocker.SDK_DISABLED)
}

@JvmSynthetic
internal fun SdkInstance.isSdkUserContextValid(): Boolean {
    return getSdkOperationBlockerManager().isNotBlockedBy(OperationBlocker.USER_STATE_CONTEXT_INVALID)
}

@JvmSynthetic
internal fun SdkInstance.isUserActivityAllowed(): Boolean = isSdkEnabled() && isSdkUserContextValid()
