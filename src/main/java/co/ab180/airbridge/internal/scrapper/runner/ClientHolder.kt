package co.ab180.airbridge.internal.scrapper.runner

import java.io.Closeable

/**
 * A client of one store or provider: it fetches that source's details, null when it has none.
 */
internal interface DetailsClient<D> : Closeable {
    suspend fun request(): D?
}

/**
 * Makes its client on first use and closes it with itself.
 */
internal class ClientHolder<D>(private val factory: () -> DetailsClient<D>) : Closeable {
    /**
     * Null until the first get() and again after close(), so a get() after close() makes a fresh
     * client.
     */
    private var client: DetailsClient<D>? = null

    suspend fun get(): D? = (client ?: factory().also { client = it }).request()

    override fun close() {
        client?.close()
        client = null
    }
}
