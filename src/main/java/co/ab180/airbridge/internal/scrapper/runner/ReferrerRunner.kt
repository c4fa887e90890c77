package co.ab180.airbridge.internal.scrapper.runner

import java.io.Closeable

/**
 * Asks one source for its data; closing releases the source.
 */
interface ReferrerRunner<T> : Closeable {
    /**
     * How an absent answer looks is up to each source through T, such as a nullable type.
     */
    suspend fun request(): T
}
