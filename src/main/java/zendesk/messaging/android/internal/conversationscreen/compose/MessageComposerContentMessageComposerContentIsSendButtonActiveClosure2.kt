package zendesk.messaging.android.internal.conversationscreen.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Initial state for the send button in the message composer.
 *
 * This object provides a function to initialize the state of the send button,
 * setting it to active by default.
 */
internal object MessageComposerContentMessageComposerContentIsSendButtonActiveClosure2 : () -> MutableState<Boolean> {
    /**
     * Initializes the state of the send button in the message composer.
     *
     * @return A `MutableState<Boolean>` where `true` indicates that the send button
     * is active.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
