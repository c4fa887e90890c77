package com.moengage.core.internal.model

import com.moengage.core.model.data.UserAttributeLevel

/**
 * A user attribute as tracked: its name, value and the level it belongs to.
 */
class Attribute(
    val name: String,
    val value: Any,
    val dataType: DataTypes = DataTypes.STRING,
    val attributeLevel: UserAttributeLevel = UserAttributeLevel.WORKSPACE
)
