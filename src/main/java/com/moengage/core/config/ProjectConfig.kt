/*
 * Wraps a serializable project id; defaultConfig returns a new empty-id instance each call and,
 * lacking @JvmStatic, is reached from Java through Companion.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class ProjectConfig(public val projectId: String) {
    public companion object {
        /**
         * Get an empty project config.
         */
        public fun defaultConfig(): ProjectConfig {
            return ProjectConfig("")
        }
    }
}
