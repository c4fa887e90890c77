package com.moengage.core.internal.model

/**
 * Whether the push token was sent with a device add.
 */
enum class TokenState { TOKEN_SENT, TOKEN_NOT_SENT }
