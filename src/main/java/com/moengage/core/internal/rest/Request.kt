/*
 * Describes an HTTP call as an immutable Request plus a RequestBuilder that assembles one. The
 * builder collects headers in insertion order and an optional JSON body, and build() freezes them
 * into a Request with no authentication data. withHeaders makes a new Request carrying extra
 * headers and authentication data while keeping everything else, including both interceptor lists.
 */
package com.moengage.core.internal.rest

import android.net.Uri
import com.moengage.core.internal.rest.interceptor.Interceptor
import kotlinx.serialization.json.JsonObject

/**
 * The HTTP method a request is sent with.
 */
enum class RequestType { GET, POST, PUT, DELETE }

/**
 * An API request: where, how, its headers and JSON body, and the interceptors that run before and
 * after the call. [authenticationData] is the JWT the request was sent with.
 */
class Request internal constructor(
    val uri: Uri,
    val requestType: RequestType,
    val headers: Map<String, String>,
    val requestBody: JsonObject?,
    val networkDataEncryptionKey: String?,
    internal val preProcessors: List<Interceptor>,
    internal val postProcessors: List<Interceptor>,
    val authenticationData: NetworkAuthenticationData? = null
) {
    /**
     * On duplicate keys the extra value wins: headers {A:1} with extra {A:2, B:3} gives {A:2,
     * B:3}. The authentication data is replaced outright, so passing null drops it.
     */
    internal fun withHeaders(extra: Map<String, String>, authentication: NetworkAuthenticationData?) =
        Request(uri, requestType, headers + extra, requestBody, networkDataEncryptionKey, preProcessors, postProcessors, authentication)
}

/**
 * Collects headers and a body for a fixed URI, method, key and interceptor lists; the Request is
 * made only at build().
 */
class RequestBuilder internal constructor(
    private val uri: Uri,
    private val requestType: RequestType,
    private val networkDataEncryptionKey: String?,
    private val preProcessors: List<Interceptor>,
    private val postProcessors: List<Interceptor>
) {
    /**
     * Keeps headers in the order they were first added; a repeated key replaces the value without
     * moving it.
     */
    private val headers = LinkedHashMap<String, String>()
    /**
     * Stays null unless addBody is called; a later addBody replaces an earlier body.
     */
    private var body: JsonObject? = null

    fun addHeader(key: String, value: String): RequestBuilder = apply { headers[key] = value }

    fun addHeaders(values: Map<String, String>): RequestBuilder = apply { headers.putAll(values) }

    fun addBody(json: JsonObject): RequestBuilder = apply { body = json }

    /**
     * toMap() copies the headers, so changes made to the builder after build() do not reach the
     * built Request. authenticationData is left at its default of null.
     */
    fun build(): Request = Request(uri, requestType, headers.toMap(), body, networkDataEncryptionKey, preProcessors, postProcessors)
}
