/*
 * Holds an inbox message together with the instance metadata it belongs to.
 */
package com.moengage.plugin.base.inbox.internal.model

import com.moengage.inbox.core.model.InboxMessage
import com.moengage.plugin.base.internal.model.InstanceMeta

class MessageData(
    val instanceMeta: InstanceMeta,
    val inboxMessage: InboxMessage,
)
