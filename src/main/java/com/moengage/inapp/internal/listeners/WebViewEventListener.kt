/*
 * Defines a module-internal callback interface with one method that takes no arguments and returns
 * nothing.
 */
package com.moengage.inapp.internal.listeners

internal interface WebViewEventListener {
    fun dismiss()
}
