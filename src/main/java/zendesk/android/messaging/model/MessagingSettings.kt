package zendesk.android.messaging.model

/**
 * The messaging settings from the server; colors as "#RRGGBB", null where unset.
 */
data class MessagingSettings(
    val brandColor: String? = null,
    val conversationColor: String? = null,
    val actionColor: String? = null
)
