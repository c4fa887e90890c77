package zendesk.android.messaging.model

import androidx.annotation.ColorInt

/**
 * Colors the integrator sets for one night mode, overriding the server's; null where unset.
 */
data class UserColors(
    @ColorInt val primaryColor: Int? = null,
    @ColorInt val messageColor: Int? = null,
    @ColorInt val actionColor: Int? = null
)
