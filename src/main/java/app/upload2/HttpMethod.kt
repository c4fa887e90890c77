package app.upload2

enum class HttpMethod {
    POST,
    PUT,
    PATCH
}
