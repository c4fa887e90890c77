/*
 * A two-valued switch for whether the SDK is enabled or disabled.
 */
package com.moengage.core.model

public enum class SdkState { ENABLED, DISABLED }
