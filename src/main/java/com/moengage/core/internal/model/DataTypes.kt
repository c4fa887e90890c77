package com.moengage.core.internal.model

/**
 * Data types of attribute values; ISO_STRING is a date as ISO-8601 text.
 */
enum class DataTypes { STRING, INTEGER, LONG, DOUBLE, FLOAT, BOOLEAN, ISO_STRING, LOCATION, JSON_ARRAY, JSON_OBJECT }
