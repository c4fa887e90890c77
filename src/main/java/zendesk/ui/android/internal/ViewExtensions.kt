package zendesk.ui.android.internal

import android.view.View
import androidx.annotation.IdRes

/**
 * Finds the child view with [id] on first use.
 */
internal fun <T : View> View.lazyViewById(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }
