package galnoren

/**
 * The scan API's base URL when a setting gives one; null keeps the default host.
 */
class EndpointProvider(val baseUrl: String?)
