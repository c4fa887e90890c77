/*
 * The kinds of tracked actions that ActionNotifier reports to observers.
 */
package com.moengage.core.internal.notifier.action

enum class Action {
    EVENT_TRACKED,
    USER_ATTRIBUTE_TRACKED
}
