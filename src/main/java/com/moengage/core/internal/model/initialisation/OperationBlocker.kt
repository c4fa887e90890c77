package com.moengage.core.internal.model.initialisation

/**
 * A reason the SDK may not operate.
 */
internal enum class OperationBlocker {
    /**
     * Any one of these stops the SDK from operating.
     */
    ACCOUNT_SUSPENDED,
    SDK_DISABLED,
    USER_STATE_CONTEXT_INVALID
}
