/*
 * Checks the await extension on Play services Tasks: a finished or later result is returned, a
 * failure is rethrown as the task's own exception, and a cancelled task ends the caller with
 * CancellationException. Each case is run both for a task that is already complete and for one
 * that completes after await has begun waiting.
 */
package tasks

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    @Test
    fun returnsTheResultOfADoneOrLaterTask() = runBlocking {
        assertEquals("done", Tasks.forResult("done").await())
        val source = TaskCompletionSource<String>()
        // UNDISPATCHED runs the coroutine until it suspends in await before setResult is called,
        // so this covers a task that completes while await is waiting.
        val pending = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
        source.setResult("later")
        assertEquals("later", pending.await())
    }

    @Test
    fun throwsTheTasksException() {
        assertThrows(IllegalStateException::class.java) {
            runBlocking { Tasks.forException<String>(IllegalStateException("boom")).await() }
        }
        val source = TaskCompletionSource<String>()
        assertThrows(IllegalStateException::class.java) {
            runBlocking {
                val pending = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
                source.setException(IllegalStateException("later"))
                pending.await()
            }
        }
    }

    @Test
    fun cancelsOnACancelledTask() {
        assertThrows(CancellationException::class.java) {
            runBlocking { Tasks.forCanceled<String>().await() }
        }
        val token = CancellationTokenSource()
        val source = TaskCompletionSource<String>(token.token)
        assertThrows(CancellationException::class.java) {
            runBlocking {
                val pending = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
                token.cancel()
                // Idling the main looper runs any completion callbacks queued there, so the
                // cancellation reaches the waiting coroutine before pending.await().
                shadowOf(Looper.getMainLooper()).idle()
                pending.await()
            }
        }
    }
}
