/*
 * Shows one action button in a carousel cell: creating the view inflates its layout, then
 * setAction fills the inner text view with the action's label, colour, enabled state and ripple
 * background, and sends taps to the action's own listener.
 */
package zendesk.ui.android.conversation.carousel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import zendesk.ui.android.R
import zendesk.ui.android.internal.lazyViewById

internal class CarouselCellViewButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val actionButton: TextView by lazyViewById(R.id.zuia_carousel_list_item_article_button)

    init {
        // Inflates into this frame, so actionButton can be found only after this runs.
        inflate(context, R.layout.zuia_view_carousel_item_button, this)
    }

    fun setAction(cellAction: CarouselAction, textColor: Int, enabled: Boolean, isBottom: Boolean) {
        actionButton.text = cellAction.text
        actionButton.setTextColor(textColor)
        // The bottom action gets its own ripple drawable, and every other action uses the plain
        // one.
        if (isBottom) {
            actionButton.setBackgroundResource(R.drawable.zuia_ic_carousel_cell_action_ripple_bottom)
        } else {
            actionButton.setBackgroundResource(R.drawable.zuia_ic_carousel_cell_action_ripple)
        }

        actionButton.isEnabled = enabled
        // Each call replaces the previous listener, and the listener receives its own action.
        actionButton.setOnClickListener {
            cellAction.clickListener.invoke(cellAction)
        }
    }
}
