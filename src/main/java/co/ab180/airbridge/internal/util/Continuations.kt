package co.ab180.airbridge.internal.util

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes only a continuation still waiting, so a second answer or a late one is dropped.
 */
internal fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
    // isActive is false once resumed or cancelled, and resuming again would throw.
    if (isActive) resume(value)
}
