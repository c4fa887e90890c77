package zendesk.messaging.android.internal.conversationscreen.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Initial focus state of the message composer: not focused.
 */
internal object MessageComposerContentMessageComposerContentFocusStateClosure2 : () -> MutableState<Boolean> {
    /**
     * Returns a fresh state each call, so every composer starts unfocused and never shares focus
     * state.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
