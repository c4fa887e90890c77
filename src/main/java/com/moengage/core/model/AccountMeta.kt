package com.moengage.core.model

/**
 * The account (workspace) a callback is about.
 */
public data class AccountMeta(val appId: String)
