package com.moengage.core.model.environment

import kotlinx.serialization.Serializable

/**
 * The environment the SDK sends data to; DEFAULT follows the build type.
 */
@Serializable
public enum class MoEngageEnvironment { DEFAULT, LIVE, TEST }
