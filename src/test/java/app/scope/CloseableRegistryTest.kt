/*
 * Checks CloseableRegistry's lifecycle: resources added with or without a key are closed once by
 * closeAll, a keyed resource replaced under the same key is closed at once, and anything added
 * after closeAll is closed immediately. A checked failure from close comes back wrapped in a
 * RuntimeException, and CloseableCoroutineScope cancels its Job when closed.
 */
package app.scope

import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloseableRegistryTest {
    /**
     * Counts close calls so each test can see how many times the registry closed it.
     */
    private class Resource : AutoCloseable {
        var closed = 0
        override fun close() { closed++ }
    }

    @Test
    fun closesWhatItHoldsAndLateAdditionsAtOnce() {
        val registry = CloseableRegistry()
        val held = Resource()
        val keyed = Resource()
        val replaced = Resource()
        registry.addCloseable(held)
        registry.putCloseable("k", replaced)
        registry.putCloseable("k", keyed)
        assertEquals(1, replaced.closed)
        assertEquals(0, keyed.closed)

        registry.closeAll()
        // The second closeAll must not close anything again, as every count stays at one.
        registry.closeAll()
        assertEquals(1, held.closed)
        assertEquals(1, keyed.closed)
        assertSame(keyed, registry.getCloseable("k"))

        val late = Resource()
        registry.addCloseable(late)
        assertEquals(1, late.closed)
    }

    @Test
    fun closeFailureIsRethrownUnchecked() {
        val registry = CloseableRegistry()
        registry.addCloseable(AutoCloseable { throw java.io.IOException("disk") })
        val e = assertThrows(RuntimeException::class.java) { registry.closeAll() }
        assertTrue(e.cause is java.io.IOException)
    }

    @Test
    fun closingTheScopeCancelsItsJob() {
        val job = Job()
        val registry = CloseableRegistry()
        registry.addCloseable(CloseableCoroutineScope(job))
        registry.closeAll()
        assertFalse(job.isActive)
    }
}
