/*
 * Collects AutoCloseables, optionally under string keys, and closes them all once; anything added
 * after closeAll is closed at once instead of stored.
 */
package app.scope

internal class CloseableRegistry {
    private val lock: Any = Object()
    private val keyedCloseables = mutableMapOf<String, AutoCloseable>()
    private val closeables = mutableSetOf<AutoCloseable>()

    @Volatile
    private var closed = false

    fun addCloseable(closeable: AutoCloseable) {
        if (closed) {
            closeOne(closeable)
        } else synchronized(lock) {
            closeables.add(closeable)
        }
    }

    fun putCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeOne(closeable)
        } else {
            var previous: AutoCloseable?
            synchronized(lock) {
                previous = keyedCloseables.put(key, closeable)
            }
            // A closeable replaced under the same key is closed outside the lock.
            closeOne(previous)
        }
    }

    fun closeAll() {
        if (closed) return
        // The flag is set before closing, so a second call returns at once and later additions are
        // closed on arrival.
        closed = true
        synchronized(lock) {
            keyedCloseables.values.forEach { closeOne(it) }
            closeables.forEach { closeOne(it) }
            closeables.clear()
        }
    }

    fun getCloseable(key: String): AutoCloseable? {
        synchronized(lock) { return keyedCloseables[key] }
    }

    private fun closeOne(closeable: AutoCloseable?) {
        if (closeable == null) {
            return
        }
        try {
            CloseableUtils.closeOrThrow(closeable)
        } catch (e: Exception) {
            // Close failures are rethrown unchecked, so one failing entry during closeAll stops
            // the loop over the rest.
            throw RuntimeException(e)
        }
    }

}
