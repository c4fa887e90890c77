/*
 * Keeps the command listeners and calls each one, in the order added, for every dispatched
 * command; listen and dispatch share one lock on the list.
 */
package com.sendbird.calls.internal.client

import com.sendbird.calls.internal.command.Command

internal class EventDispatcher {
    private val listeners = mutableListOf<(Command) -> Unit>()

    internal fun listen(listener: (Command) -> Unit) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    internal fun dispatch(command: Command) {
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener(command)
            }
        }
    }
}
