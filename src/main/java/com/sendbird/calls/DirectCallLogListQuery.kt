/*
 * Pages through the current user's direct call logs by sending one request per next() call through
 * the command sender. Between calls it keeps a paging token and a has-next flag taken from each
 * response. Params fixes the filters and page size once, and every request reuses them. An atomic
 * loading flag keeps at most one request in flight at a time. Every result or error reaches the
 * handler through runOnThreadOption, and the handler may be null.
 */
package com.sendbird.calls

import com.sendbird.calls.SendBirdCall.runOnThreadOption
import com.sendbird.calls.handler.DirectCallLogListQueryResultHandler
import com.sendbird.calls.internal.UserContainer
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.DirectCallLogListRequest
import com.sendbird.calls.internal.command.directcall.DirectCallLogListResponse
import com.sendbird.calls.internal.util.Logger
import java.util.concurrent.atomic.AtomicBoolean

class DirectCallLogListQuery private constructor(
    private val commandSender: CommandSender,
    private val params: Params,
    private val userContainer: UserContainer
) {
    class Params {
        internal var endResults: List<DirectCallEndResult>? = null
        internal var myRole: DirectCallUserRole? = null
        /**
         * Default page size; setLimit only ever stores a value from 1 to 100.
         */
        internal var limit: Int = 10

        fun setEndResults(value: List<DirectCallEndResult>) = apply {
            endResults = value
        }

        /**
         * Clamps rather than rejects: 0 or -5 becomes 10, 250 becomes 100, and 50 stays 50.
         */
        fun setLimit(value: Int) = this.apply {
            when {
                value <= 0 -> {
                    limit = 10
                }
                value > 100 -> {
                    limit = 100
                }
                else -> {
                    limit = value
                }
            }
        }

        fun setMyRole(value: DirectCallUserRole) = apply {
            myRole = value
        }
    }

    /**
     * Null on the first request, which asks for the first page; afterwards it holds the response's
     * nextToken.
     */
    private var token: String? = null
    private val isLoadingFlag: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts true so that the first next() always sends a request; only a response can turn it
     * false.
     */
    private val hasNextFlag: AtomicBoolean = AtomicBoolean(true)

    fun hasNext(): Boolean = hasNextFlag.get()

    val isLoading: Boolean
        get() = isLoadingFlag.get()

    fun next(handler: DirectCallLogListQueryResultHandler?) {
        Logger.i("[DirectCallLogListQuery] next(handler: $handler)")

        // Once the last page has been read, later calls get an empty list with no error and send
        // no request.
        if (!hasNextFlag.get()) {
            runOnThreadOption {
                handler?.onResult(arrayListOf(), null)
            }
            return
        }

        // Only the caller that flips false to true goes on; a second call made while a request is
        // pending gets ERR_QUERY_IN_PROGRESS.
        if (!isLoadingFlag.compareAndSet(false, true)) {
            runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException(SendBirdError.ERR_QUERY_IN_PROGRESS))
            }
            return
        }

        val currentUser = userContainer.currentUser
        if (currentUser == null) {
            // The flag was set just above, so it has to be cleared here, or every later call would
            // report a query in progress.
            isLoadingFlag.set(false)
            runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException(SendBirdError.USER_NOT_AUTHENTICATED))
            }
            return
        }

        val command = DirectCallLogListRequest(
            myUserId = currentUser.userId,
            endResults = params.endResults,
            myRole = params.myRole,
            limit = params.limit,
            nextToken = token
        )

        // The loading flag is cleared first on every path, so the handler may call next() again
        // from inside its callback.
        commandSender.send(command) { response: Command?, e: SendBirdException? ->
            isLoadingFlag.set(false)
            if (e != null) {
                runOnThreadOption {
                    handler?.onResult(null, e)
                }
                return@send
            }
            // Any other response type gives ERR_WRONG_RESPONSE and leaves token and hasNext
            // unchanged, so retrying asks for the same page.
            if (response is DirectCallLogListResponse) {
                // Token and flag are updated before the handler is scheduled, so a next() made
                // from the handler gets the following page.
                token = response.nextToken
                hasNextFlag.set(response.hasNext())

                runOnThreadOption {
                    handler?.onResult(response.callLogs, null)
                }
            } else {
                runOnThreadOption {
                    handler?.onResult(null, SendBirdException.getSendBirdException(SendBirdError.ERR_WRONG_RESPONSE))
                }
            }
        }
    }

    internal companion object {
        /**
         * The constructor is private, so this factory is the only way to build a query.
         */
        internal fun createDirectCallLogListQuery(
            commandSender: CommandSender,
            params: Params,
            userContainer: UserContainer
        ) = DirectCallLogListQuery(
            commandSender = commandSender,
            params = params,
            userContainer = userContainer
        )
    }
}
