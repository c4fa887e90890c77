package app.lazylist

import E.a
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The vertical stack layout composable with virtual scrolling.
 *
 * @param modifier the modifier to apply to this layout
 * @param state the state object to be used to control or observe the list's state
 * @param contentPadding a padding around the whole content
 * @param reverseLayout reverse the direction of scrolling and layout, when `true` items will be
 * composed from the bottom to the top.
 * @param verticalArrangement The vertical arrangement of the layout's children.
 * @param horizontalAlignment the horizontal alignment applied to the items
 * @param flingBehavior logic describing fling behavior when drag has finished with velocity
 * @param userScrollEnabled whether the scrolling via the user gestures is allowed
 * @param content the [LazyListScope] which describes the content
 */
object LazyColumnHost {
    /**
     * The default arrangement follows reverseLayout: Top normally and Bottom when reversed, so
     * items pack against the edge where the list starts. The default state comes from
     * LazyListDefaults, so the scroll position is saved.
     */
    @Composable
    fun LazyColumn(
        modifier: Modifier = Modifier,
        state: LazyListState = LazyListDefaults.rememberLazyListState(),
        contentPadding: PaddingValues = PaddingValues(0.dp),
        reverseLayout: Boolean = false,
        verticalArrangement: Arrangement.Vertical =
            if (!reverseLayout) Arrangement.Top else Arrangement.Bottom,
        horizontalAlignment: Alignment.Horizontal = Alignment.Start,
        flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
        userScrollEnabled: Boolean = true,
        content: LazyListScope.() -> Unit
    ) {
        // Always passes isVertical = true. All other arguments are forwarded unchanged.
        a(
            modifier = modifier,
            state = state,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            isVertical = true,
            flingBehavior = flingBehavior,
            userScrollEnabled = userScrollEnabled,
            horizontalAlignment = horizontalAlignment,
            verticalArrangement = verticalArrangement,
            content = content
        )
    }

}
