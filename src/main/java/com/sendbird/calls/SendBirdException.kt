/*
 * Wraps an SDK error code and its message in an Exception, which Java callers must declare or
 * catch. The companion factories build the message through SendBirdError.getErrorString, and
 * @JvmStatic exposes them as static methods to Java.
 */
package com.sendbird.calls

class SendBirdException : Exception {
    /**
     * This field is mutable. It is 0 when the exception is built from a message alone, which is
     * not one of the defined codes.
     */
    var code: Int = 0

    constructor(message: String) : super(message) {
        code = 0
    }

    constructor(message: String, code: Int) : super(message) {
        this.code = code
    }

    companion object {
        @JvmStatic
        internal fun getSendBirdException(errorCode: Int): SendBirdException =
            SendBirdException(SendBirdError.getErrorString(errorCode), errorCode)

        @JvmStatic
        internal fun getSendBirdExceptionWithMessage(errorCode: Int, errorMessage: String?): SendBirdException {
            var message = SendBirdError.getErrorString(errorCode)
            if (!errorMessage.isNullOrEmpty()) {
                if (message.isNotEmpty()) {
                    message += " ($errorMessage)"
                } else {
                    message = errorMessage
                }
            }
            return SendBirdException(message, errorCode)
        }

        @JvmStatic
        internal fun getSendBirdException(paramName: String): SendBirdException =
            SendBirdException(SendBirdError.getErrorString(SendBirdError.INVALID_PARAMETER_VALUE, paramName),
                SendBirdError.INVALID_PARAMETER_VALUE)

        @JvmStatic
        internal fun getInitRuntimeException(): RuntimeException =
            RuntimeException("SendBirdCall instance not initialized.")
    }
}
