package app.scope

internal object CloseableUtils {
    /**
     * Closes the closeable and lets any exception from close() through to the caller.
     */
    @Throws(Exception::class)
    fun closeOrThrow(closeable: AutoCloseable) {
        closeable.close()
    }
}
