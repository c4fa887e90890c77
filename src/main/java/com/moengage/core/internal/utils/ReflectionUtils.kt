package com.moengage.core.internal.utils

import com.moengage.core.internal.logger.Logger

/**
 * Needs a no-argument constructor; a missing class, failed construction or wrong type all give
 * null.
 */
internal inline fun <reified T> createInstance(classPath: String): T? {
    return try {
        val clazz = Class.forName(classPath)
        val constructor = clazz.getDeclaredConstructor()
        constructor.newInstance() as T
    } catch (e: Throwable) {
        Logger.print(3) { "createInstance() : $classPath not available" }
        null
    }
}
