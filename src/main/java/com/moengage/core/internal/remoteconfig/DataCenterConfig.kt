/*
 * Carries one optional host string; null is allowed and there is no default.
 */
package com.moengage.core.internal.remoteconfig

internal data class DataCenterConfig(val host: String?)
