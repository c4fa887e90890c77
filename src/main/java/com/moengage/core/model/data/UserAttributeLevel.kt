package com.moengage.core.model.data

/**
 * Whether a user attribute belongs to one workspace or to the whole project (portfolio).
 */
public enum class UserAttributeLevel { WORKSPACE, PROJECT }
