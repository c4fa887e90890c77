package retry

/**
 * Which failed sends are worth retrying: a client error that the same request will meet again is
 * not.
 */
class RetryPolicyManager {
    companion object {
        /**
         * A send failing with any of these statuses would fail again unchanged if resent.
         */
        val nonRetryableStatusCodes: Set<Int> = setOf(400, 401, 403, 404, 422)
    }
}
