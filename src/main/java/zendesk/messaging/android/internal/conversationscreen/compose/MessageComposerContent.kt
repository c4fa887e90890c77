/*
 * Shows the message composer only while visible, and keeps its text, focus and send-button flag in
 * saved state so they survive recreation. Edits go into the saved text, and a typing debouncer
 * passes each text that has stayed unchanged for a moment to onTextChanged. Sending hands the text
 * to onSendButtonClicked, clears the field and sets the flag false. A second debouncer sets the
 * flag back to true after 500 ms.
 */
package zendesk.messaging.android.internal.conversationscreen.compose

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay
import zendesk.ui.compose.android.composer.MessageComposer

@Composable
internal fun MessageComposerContent(
    isVisible: Boolean,
    initialText: String,
    onTextChanged: (String) -> Unit,
    enabled: Boolean,
    showAttachment: Boolean,
    defaultColor: Color,
    backgroundColor: Color,
    focusColor: Color,
    onAttachButtonClicked: () -> Unit,
    onSendButtonClicked: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (isVisible) {
        val isFocusedState = rememberSaveable(init = MessageComposerContentMessageComposerContentFocusStateClosure2)
        val composerState = rememberSaveable { mutableStateOf(initialText) }
        LaunchedEffect(initialText) {
            // Seeds only an empty field, so a changed initialText never overwrites a draft; with
            // "hi" typed, a new initialText "hello" is ignored.
            if (composerState.value.isEmpty() && initialText.isNotEmpty()) {
                composerState.value = initialText
            }
        }

        val isSendButtonActiveState =
            rememberSaveable(init = MessageComposerContentMessageComposerContentIsSendButtonActiveClosure2)
        TypingDebouncer(composerState.value, onTextChanged)
        SendButtonDebouncer(isSendButtonActiveState.value, { isSendButtonActiveState.value = true })

        val composerTextLength = composerState.value.length
        MessageComposer(
            value = composerState.value,
            onValueChange = { composerState.value = it },
            showAttachment = showAttachment,
            showInput = enabled,
            // Highlighted with the focus color while focused or holding text
            textInputBackgroundColor = if (isFocusedState.value.not() && composerTextLength <= 0) {
                defaultColor
            } else {
                focusColor
            },
            textInputStrokeColor = defaultColor,
            attachmentButtonBackgroundColor = defaultColor,
            inputTextColor = defaultColor,
            placeholderTextColor = defaultColor,
            onAttachButtonClick = onAttachButtonClicked,
            onSendButtonClick = { messageText ->
                onSendButtonClicked(messageText)
                composerState.value = ""
                isSendButtonActiveState.value = false
            },
            onFocusChange = { isFocused ->
                isFocusedState.value = isFocused
            },
            modifier = modifier.background(backgroundColor)
        )
    }
}

@Composable
private fun TypingDebouncer(
    composerText: String,
    onTextChanged: (String) -> Unit,
    minimumIntervalMillis: Long = 20
) {
    // The running effect calls the latest callback without restarting when a new lambda arrives.
    val updatedOnTextChanged = rememberUpdatedState(onTextChanged)
    // Each text change cancels the pending delay and starts a new one, so typing "a" then "ab"
    // within 20 ms reports only "ab".
    LaunchedEffect(composerText) {
        delay(minimumIntervalMillis)
        updatedOnTextChanged.value(composerText)
    }
}

@Composable
private fun SendButtonDebouncer(
    isSendButtonActive: Boolean,
    setSendButtonActive: () -> Unit,
    minimumIntervalMillis: Long = 500
) {
    // Keeps the latest setter without restarting the pending delay.
    val updated = rememberUpdatedState(setSendButtonActive)
    // Re-activates the send button after the interval once it has been deactivated
    LaunchedEffect(isSendButtonActive) {
        // A true flag schedules nothing, and a new false value restarts the 500 ms wait.
        if (isSendButtonActive.not()) {
            delay(minimumIntervalMillis)
            updated.value()
        }
    }
}
