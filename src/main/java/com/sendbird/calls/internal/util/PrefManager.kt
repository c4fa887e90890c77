/*
 * Persists a set of message IDs in a private SharedPreferences file, reached through one shared
 * instance that is created lazily from the first context passed in.
 */
package com.sendbird.calls.internal.util

import android.content.Context
import android.content.SharedPreferences

internal class PrefManager private constructor(context: Context){
    private val pref: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Null until a set is first stored; the setter's apply writes to disk asynchronously.
     */
    var messageIds: Set<String>?
        get() = pref.getStringSet(PREF_KEY_MESSAGE_IDS, null)
        set(messageIds) {
            pref.edit().putStringSet(PREF_KEY_MESSAGE_IDS, messageIds).apply()
        }

    companion object {
        private const val PREF_NAME = "sendbird_call_sdk"

        private const val PREF_KEY_MESSAGE_IDS = "message_ids"

        @Volatile
        private var instance: PrefManager? = null

        @Synchronized
        fun getInstance(context: Context): PrefManager {
            return instance ?: synchronized(this) {
                // Later calls return the existing instance and ignore their context argument.
                instance ?: PrefManager(context).also { instance = it }
            }
        }
    }
}
