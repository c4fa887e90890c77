/*
 * Turns a coroutine context into a scope that AutoCloseable owners can close, which cancels that
 * context.
 */
package app.scope

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class CloseableCoroutineScope(coroutineContext: CoroutineContext): CoroutineScope, AutoCloseable {

    override val coroutineContext: CoroutineContext = coroutineContext

    override fun close() { coroutineContext.cancel() }
}
