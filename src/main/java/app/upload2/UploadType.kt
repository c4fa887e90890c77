package app.upload2

enum class UploadType {
    BINARY_CONTENT,
    MULTIPART
}
