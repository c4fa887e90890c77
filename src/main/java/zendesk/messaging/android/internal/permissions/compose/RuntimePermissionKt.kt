/*
 * Looks up the constant whose permission string matches exactly, returning null when none does.
 */
@file:JvmName("RuntimePermissionKt")

package zendesk.messaging.android.internal.permissions.compose

internal fun getRuntimePermission(permission: String): RuntimePermission? {
    return RuntimePermission.entries.firstOrNull { it.permission == permission }
}
