package com.moengage.inbox.core.model

/**
 * A push campaign kept in the inbox.
 */
data class InboxMessage(val id: Long, val campaignId: String)
