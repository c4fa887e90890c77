package zendesk.ui.android.conversation.carousel

/**
 * A button of a carousel cell: its label and what a tap does.
 */
internal data class CarouselAction(
    val text: String,
    val clickListener: (CarouselAction) -> Unit
)
