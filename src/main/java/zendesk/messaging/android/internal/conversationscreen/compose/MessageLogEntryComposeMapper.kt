package zendesk.messaging.android.internal.conversationscreen.compose

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.compose.android.conversation.quickreply.QuickReplyOption

/**
 * Conversion functions for mapping Message Log entries to UI models.
 */

/**
 * Converts a [MessageLogEntry.QuickReply] to a list of [QuickReplyOption].
 *
 * This function iterates through the replies contained in the `QuickReply` instance
 * and maps each reply to a `QuickReplyOption` representation.
 */
internal fun MessageLogEntry.QuickReply.toQuickReplyOptionList(): ImmutableList<QuickReplyOption> =
    replies.map { message ->
        QuickReplyOption(
            id = message.id,
            text = message.text
        )
    }.toImmutableList()
