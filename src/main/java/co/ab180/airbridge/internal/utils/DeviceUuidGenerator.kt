package co.ab180.airbridge.internal.utils

import java.util.UUID

/**
 * The device UUID: a name-based UUID of the ids it is given, so the same ids give the same UUID.
 * The advertising id counts only while ad tracking is allowed.
 */
internal object DeviceUuidGenerator {
    fun generate(gaid: String?, installReferrerId: String?, sdkVersion: String, limitAdTracking: Boolean): String {
        // A null or limited id becomes the text "null": ids "a", "r" and version "1" give "a|r|1",
        // or "null|r|1" when tracking is limited.
        val name = listOf(gaid.takeUnless { limitAdTracking }, installReferrerId, sdkVersion).joinToString("|")
        // A version 3 UUID taken from the MD5 of the name's UTF-8 bytes.
        return UUID.nameUUIDFromBytes(name.toByteArray()).toString()
    }
}
