package zendesk.messaging.android.internal.model

import androidx.annotation.ColorInt

/**
 * The colors the conversation screens are drawn with.
 */
internal data class MessagingTheme(
    @ColorInt val primaryColor: Int,
    @ColorInt val messageColor: Int,
    @ColorInt val actionColor: Int
)
