/*
 * Ties each requested Android permission string to a constant, with an optional string resource
 * explaining why it is needed.
 */
package zendesk.messaging.android.internal.permissions.compose

import android.Manifest
import androidx.annotation.StringRes
import zendesk.messaging.R

enum class RuntimePermission(
    internal val permission: String,
    @StringRes
    val rationaleResId: Int? = null
) {
    POST_NOTIFICATIONS(permission = Manifest.permission.POST_NOTIFICATIONS),
    CAMERA(permission = Manifest.permission.CAMERA),
    /**
     * Only storage access carries a rationale; the other constants leave it null.
     */
    READ_EXTERNAL_STORAGE(
        permission = Manifest.permission.READ_EXTERNAL_STORAGE,
        rationaleResId = R.string.zuia_attachment_permissions_rationale
    );
}
