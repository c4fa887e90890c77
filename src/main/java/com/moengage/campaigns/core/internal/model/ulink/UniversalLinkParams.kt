/*
 * Typed wrapper for campaign info, kept as a plain string wherever it isn't boxed.
 */
package com.moengage.campaigns.core.internal.model.ulink

@JvmInline
internal value class UniversalLinkParams(val campaignInfo: String)
