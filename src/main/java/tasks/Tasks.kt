/*
 * Converts Play services Task results into coroutine results. await returns a finished task's
 * outcome at once. Otherwise it suspends until a completion listener resumes the coroutine with
 * the task's result or exception, or cancels it.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun <T : Any?> Task<T>.await(): T = awaitImpl(null)

private suspend fun <T : Any?> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T =
	when {
		// A finished task skips the listener, and a stored exception wins over the cancelled flag.
		isComplete -> {
			val e = exception
			when {
				e != null -> throw e
				isCanceled -> throw CancellationException("Task $this was cancelled normally.")
				else -> result
			}
		}
		else -> suspendCancellableCoroutine { continuation ->
			addOnCompleteListener(DirectExecutor, OnCompleteListener {
				val e = it.exception
				if (e == null) {
					if (it.isCanceled) continuation.cancel() else continuation.resume(it.result)
				} else {
					continuation.resumeWithException(e)
				}
			})
			// await passes null here, so cancelling its coroutine leaves the task running.
			if (cancellationTokenSource != null) {
				continuation.invokeOnCancellation { cancellationTokenSource.cancel() }
			}
		}
	}
