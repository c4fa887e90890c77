/*
 * Remembers up to 100 push message ids in arrival order, so a message seen before can be
 * recognised and skipped. The set is loaded from PrefManager when built and written back after
 * each check whenever a context is present.
 */
package com.sendbird.calls.internal.client

import android.content.Context
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.PrefManager
import java.util.Collections
import java.util.LinkedHashSet

internal class EventDeDuplicator(private val context: Context?) {
    private val messageIds: MutableSet<String>

    internal val messageIdsSize: Int
        get() = messageIds.size

    init {
        messageIds = if (context != null) {
            // The LinkedHashSet keeps the oldest id first in iteration, which eviction in
            // isProcessed relies on; if nothing is stored, it starts empty.
            PrefManager.getInstance(context).messageIds?.let { Collections.synchronizedSet<String>(LinkedHashSet(it)) }
                    ?: Collections.synchronizedSet<String>(LinkedHashSet())
        } else {
            Collections.synchronizedSet<String>(LinkedHashSet())
        }
    }

    @Synchronized
    internal fun isProcessed(messageId: String): Boolean {
        Logger.v("[EventDeDuplicator] [Start] isProcessed() => mMessageIds(size: ${messageIds.size})")
        // An empty id always counts as new and is neither stored nor persisted.
        if (messageId.isEmpty()) return false
        var isProcessed: Boolean = true
        if (!this.messageIds.contains(messageId)) {
            // Example: with 100 ids held, a new id evicts the oldest, so the size stays at 100.
            if (this.messageIds.size >= MAX_MESSAGE_ID_SIZE) {
                val firstMessageId = this.messageIds.iterator().next()
                if (this.messageIds.remove(firstMessageId)) {
                    Logger.v("[EventDeDuplicator] isProcessed() => RemovedFirstMessageId: $firstMessageId")
                }
            }
            this.messageIds.add(messageId)
            Logger.v("[EventDeDuplicator] isProcessed() => AddedMessageId: $messageId")
            isProcessed = false
        }

        if (context != null) {
            PrefManager.getInstance(context).messageIds = messageIds
        }
        Logger.v("[EventDeDuplicator] isProcessed() => $isProcessed")
        Logger.v("[EventDeDuplicator] [End] isProcessed() => mMessageIds(size: ${messageIds.size})")
        return isProcessed
    }

    companion object {
        internal val MAX_MESSAGE_ID_SIZE = 100
    }
}
