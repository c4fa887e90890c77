package com.moengage.core.internal.utils

import com.moengage.core.internal.logger.Logger
import java.util.Arrays

/**
 * Utility class for Core functions.
 */
internal class CoreUtility {

    private val tag = "Core_CoreUtility"

    /**
     * Verify the classes on the given paths.
     *
     * @param classPaths the complete class paths to verify.
     *
     * @return true if all the classes were found else false.
     */
    fun verifyClassOnPath(classPaths: Array<String>): Boolean {
        return try {
            for (path in classPaths) {
                // Passing false loads each class without running its static initializers, so the
                // check has no side effects.
                Class.forName(path, false, CoreUtility::class.java.classLoader)
            }
            true
        } catch (e: Throwable) {
            Logger.print(1) {
                "$tag verifyClassOnPath() : One of the ${Arrays.toString(classPaths)} not found."
            }
            false
        }
    }
}
