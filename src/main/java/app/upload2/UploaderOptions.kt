/*
 * Immutable upload settings; headers, field name, MIME type and parameters may be null.
 */
package app.upload2

data class UploaderOptions(
    val headers: Map<String, String>?,
    val httpMethod: HttpMethod,
    val uploadType : UploadType,
    val fieldName: String?,
    val mimeType: String?,
    val parameters: Map<String, String>?,
    val uuid: String,
    val url: String
)
