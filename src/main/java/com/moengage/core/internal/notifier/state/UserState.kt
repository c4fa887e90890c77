package com.moengage.core.internal.notifier.state

/**
 * User states of the older state notifier.
 */
enum class UserState {
    /**
     * Logout is reported twice, once when it starts and once when it completes.
     */
    LOGOUT_STARTED,
    LOGOUT_COMPLETED,
    SESSION_CHANGED,
    USER_DELETED,
    USER_IDENTITY_SET,
    USER_IDENTITY_UPDATED,
    USER_REGISTERED,
    USER_UN_REGISTERED,
    USER_UNIQUE_ID_SET
}
