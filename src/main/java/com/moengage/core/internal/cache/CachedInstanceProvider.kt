package com.moengage.core.internal.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * One object per SDK instance, made on first use.
 */
class CachedInstanceProvider<T : Any> {
    private val instances = ConcurrentHashMap<String, T>()

    /**
     * Under a race the factory may run more than once, but only one result is stored and returned.
     */
    fun getOrPut(instanceId: String, factory: () -> T): T = instances.getOrPut(instanceId, factory)

    /** Forgets the instance's object and gives it back. */
    fun removeInstance(instanceId: String): T? = instances.remove(instanceId)

    fun clear() = instances.clear()
}
