package com.moengage.core.internal.notifier

/**
 * An observer that a notifier can hold.
 */
interface BaseObserver
