package com.moengage.core.internal.utils

import android.content.Context
import android.net.Uri
import com.moengage.core.config.DomainConfig
import com.moengage.core.internal.authentication.addPostProcessorAuthenticationInterceptor
import com.moengage.core.internal.authentication.addPreProcessorAuthenticationInterceptor
import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse
import com.moengage.core.internal.rest.RequestBuilder
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.interceptor.Interceptor
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.security.SecurityManager
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Points the SDK at another backend (scheme, host and port), e.g. a stand-in on this machine. */
internal const val BASE_URL_PROPERTY = "moengage.base.url"

/**
 * The API's base: the base-URL setting, else the custom domain, else the synced data-center host,
 * else the host of the configured data center.
 */
internal fun getBaseUriBuilder(sdkInstance: SdkInstance): Uri.Builder {
    // The system property wins over every other source, and its path is kept too.
    System.getProperty(BASE_URL_PROPERTY)?.let { return Uri.parse(it).buildUpon() }
    // A blank custom domain is skipped. A data center with value X gives sdk-X.moengage.com.
    val host = sdkInstance.initConfig.networkRequestConfig.domainConfig.customBaseDomain.takeIf { it.isNotBlank() }
        ?: sdkInstance.remoteConfig.dataCenterHost
        ?: "sdk-${sdkInstance.initConfig.dataCenter.value}.moengage.com"
    // Always https. encodedAuthority keeps a host with a port, such as example.com:8080, as given.
    return Uri.Builder().scheme("https").encodedAuthority(host)
}

/** The URL on the custom domain when one is set, else as given. */
internal fun getUrlWithMappedDomain(domainConfig: DomainConfig, url: String): String =
    if (domainConfig.customBaseDomain.isBlank()) url
    else Uri.parse(url).buildUpon().encodedAuthority(domainConfig.customBaseDomain).build().toString()

/**
 * A request builder with the SDK's headers; with [shouldAuthenticateRequest], the JWT is added and
 * an authentication failure invalidates it.
 */
internal fun getBaseRequestBuilder(
    uri: Uri,
    requestType: RequestType,
    sdkInstance: SdkInstance,
    networkDataEncryptionKey: String?,
    interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
    shouldAuthenticateRequest: Boolean = false
): RequestBuilder {
    // Authentication is used only when it is asked for and an AuthenticationHandler is registered.
    val authenticate = shouldAuthenticateRequest && interceptorRequestHandlers.containsKey(AUTHENTICATION_HANDLER)
    return RequestBuilder(
        uri, requestType, networkDataEncryptionKey,
        addPreProcessorAuthenticationInterceptor(sdkInstance, authenticate, mutableListOf<Interceptor>()),
        addPostProcessorAuthenticationInterceptor(sdkInstance, authenticate, mutableListOf<Interceptor>())
    ).addHeader("MOE-APPKEY", sdkInstance.initConfig.appId).addHeader("SDK-VER", getSdkVersion().toString())
}

/** The interceptor handler that authenticates requests. */
internal const val AUTHENTICATION_HANDLER = "AuthenticationHandler"

/** The request basics for this device and instance. */
internal fun Context.getBaseRequest(sdkInstance: SdkInstance): BaseRequest {
    // The same unique id goes in the payload and in BaseRequest.
    val uniqueId = sdkInstance.coreRepository(this).getDeviceUniqueId()
    return BaseRequest(
        sdkInstance.initConfig.appId,
        buildJsonObject {
            put("os", "ANDROID")
            put("app_id", sdkInstance.initConfig.appId)
            put("sdk_ver", getSdkVersion())
            put("unique_id", uniqueId)
            // This is the zone id, such as "Asia/Kolkata", not an offset.
            put("device_tz", java.util.TimeZone.getDefault().id)
        },
        uniqueId,
        null
    )
}


internal fun getSdkVersion(): Int = CoreUtils.getSdkVersion()

internal fun deviceSDKVersion(): Int = getDeviceOsApiLevel()

internal fun getDefaultJsonSerializer(): Json = defaultJsonSerializer

/**
 * A new random UUID on every call.
 */
internal fun getRequestId(): String = UUID.randomUUID().toString()

/**
 * Lowercase hex with two digits per byte, so 64 characters. For example, "abc" gives
 * ba7816bf...15ad.
 */
internal fun getSha256ForString(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * For example, package com.example.app gives com.example.app.moengage.provider.
 */
internal fun getFileProviderAuthority(context: Context): String = "${context.packageName}.moengage.provider"

/**
 * The authentication error in a failure's body: {"error": {"code", "token", "user_identifier",
 * "message"}}; null when the body has none.
 */
internal fun ResponseFailure.getAuthErrorFromResponse(): AuthenticationErrorResponse? = try {
    // A body that is not JSON, or lacks "error" or "code", yields null through the catch. token
    // and user_identifier default to empty, and message may be null.
    val error = Json.parseToJsonElement(errorMessage).jsonObject["error"]!!.jsonObject
    AuthenticationErrorResponse(
        error["code"]!!.jsonPrimitive.content,
        error["token"]?.jsonPrimitive?.content ?: "",
        error["user_identifier"]?.jsonPrimitive?.content ?: "",
        error["message"]?.jsonPrimitive?.content
    )
} catch (_: Exception) {
    null
}

/** Encrypts an authorization body; only the security module can. */
@Throws(CryptographyFailedException::class, SecurityModuleMissingException::class)
internal fun getEncryptedAuthorizationBody(requestBody: JsonObject): String {
    // Every path throws: without the module, SecurityModuleMissingException; with it,
    // CryptographyFailedException.
    if (!SecurityManager.hasModule()) throw SecurityModuleMissingException("Encryption needs the security module")
    throw CryptographyFailedException("No encryption handler for $requestBody")
}
