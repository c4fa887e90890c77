package app.lazylist

import E.t_2
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Collection of default values for Lazy layout composables.
 */
object LazyListDefaults {
    val defaultSpacing: Dp = 1.dp

    /**
     * Creates and remembers default [LazyListState] instance.
     *
     * @param initialFirstVisibleItemIndex The initial value for [LazyListState.firstVisibleItemIndex]
     * @param initialFirstVisibleItemScrollOffset The initial value for
     * [LazyListState.firstVisibleItemScrollOffset]
     */
    @Composable
    fun rememberLazyListState(
        initialFirstVisibleItemIndex: Int = 0,
        initialFirstVisibleItemScrollOffset: Int = 0
    ): LazyListState {
        // rememberSaveable with LazyListState.Saver keeps the scroll position across configuration
        // changes and process recreation. The initial index and offset apply only on first
        // composition.
        return rememberSaveable(saver = LazyListState.Saver) {
            LazyListState(
                initialFirstVisibleItemIndex,
                initialFirstVisibleItemScrollOffset
            )
        }
    }

    /**
     * Shared empty result: no items, zero-sized layout, vertical orientation.
     */
    val defaultLazyListLayoutInfo: t_2 =
        t_2(
            null,
            0,
            false,
            0f,
            object : MeasureResult {
                // Zero-sized result with no alignment lines. There are no children, so
                // placeChildren does nothing.
                override val height: Int = 0
                override val width: Int = 0
                override val alignmentLines: Map<AlignmentLine, Int> = emptyMap()
                override fun placeChildren() {}
            },
            0f,
            false,
            emptyList(),
            0,
            0,
            0,
            false,
            Orientation.Vertical,
            0,
            0
        )

}
