package zendesk.messaging.android.internal.model

/**
 * An entry of the conversation's message log.
 */
internal sealed class MessageLogEntry {
    /**
     * The replies offered after the last message.
     */
    data class QuickReply(val replies: List<Reply>) : MessageLogEntry() {
        /**
         * As a data class, two replies are equal only when both id and text match.
         */
        data class Reply(val id: String, val text: String)
    }
}
