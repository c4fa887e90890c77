/*
 * Lifecycle states of the app and its activities that observers receive.
 */
package com.moengage.core.internal.notifier.appstate

enum class AppState {
    APP_FOREGROUND,
    APP_BACKGROUND,
    ACTIVITY_CREATED,
    ACTIVITY_ON_NEW_INTENT
}
