package common

/**
 * Outcome of one session request: the server's result, or the error that ended it.
 */
internal sealed class SessionResult {
    /**
     * The result is typed Any, so callers must cast it themselves.
     */
    data class Success(val result: Any) : SessionResult()
    data class Failure(val error: Throwable) : SessionResult()
}
