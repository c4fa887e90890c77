/*
 * Routes incoming commands to the EventDispatcher. Plain and internal commands pass straight
 * through, while push commands are first checked against the EventDeDuplicator so a repeated
 * message id is dropped.
 */
package com.sendbird.calls.internal.client

import android.content.Context
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.InternalCommand
import com.sendbird.calls.internal.command.PushCommand
import com.sendbird.calls.internal.util.Logger

internal class EventReceiver(context: Context, private val eventDispatcher: EventDispatcher) {
    private val deDuplicator = EventDeDuplicator(context)

    internal fun dispatch(command: Command) {
        Logger.v("[EventReceiver] command: ${command.javaClass.simpleName}")
        eventDispatcher.dispatch(command)
    }

    internal fun dispatchInternalCommand(command: InternalCommand) {
        eventDispatcher.dispatch(command)
    }

    // For PushCommands
    internal fun onPushCommandReceived(command: PushCommand) {
        // Because an empty messageId is never reported as processed, such pushes are always
        // dispatched.
        if (deDuplicator.isProcessed(command.messageId)) {
            Logger.v("[EventReceiver] onPushCommandReceived() => Ignored")
        } else {
            eventDispatcher.dispatch(command)
        }
    }
}
