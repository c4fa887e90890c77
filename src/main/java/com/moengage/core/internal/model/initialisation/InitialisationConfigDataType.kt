package com.moengage.core.internal.model.initialisation

/**
 * How a config-file resource is read.
 */
internal enum class InitialisationConfigDataType {
    /**
     * How a config value is parsed; lists and sets hold strings only.
     */
    STRING, INTEGER, LONG, BOOLEAN, STRING_LIST, STRING_SET, DRAWABLE, COLOR
}
