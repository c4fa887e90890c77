/*
 * Throws the given throwable inside a task on the global executor, but only in a debug build with
 * the integration validator enabled and when validation returns false, which the default lambda
 * always does.
 */
package com.moengage.core.internal.debugger

import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.global.GlobalState

internal inline fun validate(throwable: Throwable, validation: () -> Boolean = { false }) {
    val globalState = GlobalState
    val shouldValidateIntegration = globalState.isDebugBuild &&
        globalState.isIntegrationValidatorEnabled && !validation()

    if (shouldValidateIntegration) {
        /**
         * Throw an exception to alert the client of potential integration issue.
         */
        val executor = GlobalResources.executor
        executor.execute {
            throw throwable
        }
    }
}
