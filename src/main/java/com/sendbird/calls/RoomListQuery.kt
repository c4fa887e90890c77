/*
 * Pages through rooms by sending list requests through the command sender, carrying the
 * continuation token from each response into the next request. next() is guarded by two atomic
 * flags: a has-next flag that clears when a response carries no token, and a loading flag that
 * turns away overlapping calls. Each page is sorted newest first, converted by the fetch listener,
 * and delivered to the handler through SendBirdCall.runOnThreadOption. Params is a chainable set
 * of filters fixed when the query is built through the internal factory.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RoomListQueryResultHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.room.RoomListRequest
import com.sendbird.calls.internal.command.room.RoomListResponse
import com.sendbird.calls.internal.room.RoomFetchListener
import java.util.concurrent.atomic.AtomicBoolean

public class RoomListQuery private constructor(
    private val params: Params,
    private val commandSender: CommandSender,
    private val roomFetchListener: RoomFetchListener,
) {
    /**
     * Null before the first request means start from the beginning; after a response, null means
     * no further pages.
     */
    private var nextToken: String? = null
    private val _isLoading = AtomicBoolean(false)
    public val isLoading: Boolean get() = _isLoading.get()
    /**
     * Starts true so the first next() sends a request even though nextToken is still null.
     */
    private val _hasNext = AtomicBoolean(true)
    public fun hasNext(): Boolean = _hasNext.get()

    /**
     * hasNext is derived from the token so the two never disagree; a response without a token ends
     * paging.
     */
    private fun setNextToken(nextToken: String?) {
        _hasNext.set(nextToken != null)
        this.nextToken = nextToken
    }

    public fun next(handler: RoomListQueryResultHandler?) {
        // An exhausted query answers with an empty list and no error instead of sending a request.
        if (!hasNext()) {
            SendBirdCall.runOnThreadOption { handler?.onResult(emptyList(), null) }
            return
        } else if (!_isLoading.compareAndSet(false, true)) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(emptyList(), SendBirdException.getSendBirdException(SendBirdError.ERR_QUERY_IN_PROGRESS))
            }
            return
        }
        val request = RoomListRequest(params, nextToken)
        commandSender.send(request) { response, error ->
            _isLoading.set(false)
            if (error != null) {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(emptyList(), error)
                }
                return@send
            }
            if (response is RoomListResponse) {
                setNextToken(response.nextToken)
                // Sorting is by createdAt descending within this page only; each raw object
                // becomes a room through roomFetchListener.
                val rooms = response.roomObjects
                    .sortedByDescending { it.createdAt }
                    .map { roomFetchListener.onRoomFetched(it) }
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(rooms, null)
                }
            } else {
                // Any other response type leaves the token as it was and reports
                // ERR_WRONG_RESPONSE.
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(emptyList(), SendBirdException.getSendBirdException(SendBirdError.ERR_WRONG_RESPONSE))
                }
            }
        }
    }

    public class Params {
        public var createdAtRange: Range? = null
            private set
        public var currentParticipantCountRange: Range? = null
            private set
        public var state: RoomState? = null
            private set
        public var type: RoomType? = null
            private set
        /**
         * Page size used when setLimit is never called.
         */
        public var limit: Int = 10
            private set
        public var roomIds: List<String> = emptyList()
            private set
        public var createdUserIds: List<String> = emptyList()
            private set

        public fun setCreatedByUserIds(userIds: List<String>): Params {
            this.createdUserIds = userIds
            return this
        }

        public fun setLimit(limit: Int): Params {
            // Clamps to 1..100, for example 0 becomes 1 and 250 becomes 100.
            this.limit = limit.coerceAtLeast(1).coerceAtMost(100)
            return this
        }

        public fun setRangeForCreatedAt(range: Range): Params {
            this.createdAtRange = range
            return this
        }

        public fun setRangeForCurrentParticipantCount(range: Range): Params {
            this.currentParticipantCountRange = range
            return this
        }

        public fun setRoomIds(roomIds: List<String>): Params {
            this.roomIds = roomIds
            return this
        }

        public fun setState(state: RoomState): Params {
            this.state = state
            return this
        }

        public fun setType(type: RoomType): Params {
            this.type = type
            return this
        }
    }

    public companion object {
        /**
         * The constructor is private, so queries are only built through this internal factory.
         */
        internal fun createRoomListQuery(
            params: Params,
            commandSender: CommandSender,
            roomFetchListener: RoomFetchListener
        ): RoomListQuery {
            return RoomListQuery(params, commandSender, roomFetchListener)
        }
    }
}
