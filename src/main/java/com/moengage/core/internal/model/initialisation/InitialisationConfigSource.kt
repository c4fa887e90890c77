/*
 * Serializable enum naming where initialisation config came from: code or file.
 */
package com.moengage.core.internal.model.initialisation

import kotlinx.serialization.Serializable

@Serializable
public enum class InitialisationConfigSource {
    SOURCE_CODE,

    FILE
}
