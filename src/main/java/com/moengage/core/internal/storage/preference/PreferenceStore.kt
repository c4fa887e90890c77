/*
 * A typed wrapper over one SharedPreferences file. Getters return the given default when a key is
 * absent. Each put or remove commits through apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.moengage.core.internal.storage.preference

import android.content.SharedPreferences

/**
 * The instance's shared preferences.
 */
class PreferenceStore internal constructor(private val preferences: SharedPreferences) {
    /**
     * Reading a key stored under a different type, such as getInt on a stored long, throws
     * ClassCastException.
     */
    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)
    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)
    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    fun removeKey(key: String) = preferences.edit().remove(key).apply()
}
