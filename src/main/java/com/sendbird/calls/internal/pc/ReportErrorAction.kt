/*
 * Callable that reports an error to the connection's event handler, routing audio errors and
 * general errors differently.
 */
package com.sendbird.calls.internal.pc

internal class ReportErrorAction(
    private val isAudioError: Boolean,
    private val connection: PeerConnection,
    private val errorMessage: String
) : (() -> Unit) {
    override fun invoke() {
        if (isAudioError) {
            connection.events.onPeerConnectionAudioError(errorMessage)
        } else {
            // Audio errors pass through every time, but only the first general error is reported;
            // the flag also makes later success actions return early.
            if (!connection.isErrorOccurred) {
                connection.isErrorOccurred = true
                connection.events.onPeerConnectionError(errorMessage)
            }
        }
    }
}
