package com.sendbird.calls.internal.client

import android.os.Build
import android.util.Log
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.ErrorResponse
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.shadow.okhttp3.Call
import com.sendbird.calls.shadow.okhttp3.Callback
import com.sendbird.calls.shadow.okhttp3.MediaType
import com.sendbird.calls.shadow.okhttp3.OkHttpClient
import com.sendbird.calls.shadow.okhttp3.Request
import com.sendbird.calls.shadow.okhttp3.RequestBody
import com.sendbird.calls.shadow.okhttp3.Response
import java.io.IOException

/**
 * The class which sends an ApiCommand and parse the response.
 *
 * @param baseUrl The api address
 * @param clientId The value of the SBCall-Client-Id header
 * @property okHttpClient The OkHttpClient to send an http command
 * @property mediaTypeJson The media type of the request body
 *
 */
class ApiClient(private val baseUrl: String, internal val clientId: String) {
    private val okHttpClient = OkHttpClient()
    private val mediaTypeJson = MediaType.parse("application/json; charset=utf-8")

    /**
     * An empty string means no token. send() then leaves out the session header and rejects any
     * command that requires one.
     */
    internal var sessionToken = ""

    init {
        Logger.v("[ApiClient] init(baseUrl: $baseUrl, clientId: $clientId)")
    }

    /**
     * The httpUrl for http method.
     *
     * @param request The command which encapsulates payload, url, httpMethod
     * @return The full url with the payload as query for GET, otherwise the request's url
     */
    private fun getHttpUrl(request: ApiRequest): String {
        // For GET the payload becomes the query string: url "/v1/x" with payload "a=1" gives
        // baseUrl + "/v1/x?a=1". The payload is appended as is, not encoded here.
        return when (request.method) {
            ApiRequest.HttpRequestMethod.GET -> {
                var httpUrl = baseUrl + request.url
                if (request.payload.isNotEmpty()) httpUrl += "?${request.payload}"
                httpUrl
            }
            else -> {
                request.url
            }
        }
    }

    /**
     * Returns the Android SDK version.
     *
     * @return The Android SDK version.
     */
    private fun getOSVersion(): String = Build.VERSION.SDK_INT.toString()

    /**
     * Sends the operation to server, and parses the response.
     *
     * @param request The command which encapsulates payload, url, httpMethod
     * @param callback The okhttp response after physically sending a command
     */
    private fun newCall(request: Request, callback: ((response: String?, e: SendBirdException?) -> Unit)?) {
        okHttpClient.newCall(request).enqueue(object: Callback {
            // Failures of canceled calls are only logged. The callback never runs for them, so the
            // handler of a canceled request gets no result.
            override fun onFailure(call: Call, e: IOException) {
                Logger.e("[ApiClient] onFailure(). request = $request isCanceled = ${call.isCanceled()}, ${Log.getStackTraceString(e)}")
                if (!call.isCanceled()) {
                    callback?.invoke(null, SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_REQUEST_FAILED, e.message))
                }
            }

            // OkHttp calls this for every HTTP response it receives, error statuses included.
            // Server errors are told apart later, when CommandFactory parses the body.
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseJson: String = parseResponse(response)
                    callback?.invoke(responseJson, null)
                } catch (e: SendBirdException) {
                    Logger.e("[ApiClient] Failed to parse response. $e")
                    callback?.invoke(null, e)
                }
            }
        })
    }

    /**
     * Parses the OKHttp Response.
     *
     * @param response The response from the OkHttpClient.
     * @return The string response from the OKHttp response.
     * @throws SendBirdException
     */
    private fun parseResponse(response: Response): String {
        // A missing body gets the same code, 1800200, as a transport failure in onFailure.
        if (response.body() == null) throw SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_REQUEST_FAILED, "Response is null")

        try {
            // string() consumes and closes the body, so it can be read only once.
            val responseJson = response.body()!!.string()
            Logger.v("[ApiClient] API response: ${response.code()} $responseJson")
            return responseJson
        } catch (e: Exception) {
            Logger.e("[ApiClient] Failed to get Response's body. ${e.message}")
            throw SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_REQUEST_FAILED, e.message)
        }
    }

    /**
     * Sends an ApiCommand to SendBird server.
     *
     * @param command The command which encapsulates payload, url, httpMethod
     * @param handler The handler to pass back to the Result of a command
     */
    internal fun send(command: Command, handler: ((command: Command?, e: SendBirdException?) -> Unit)?) {
        Logger.v("[ApiClient] send(command: $command) baseUrl: $baseUrl, clientId: $clientId")
        // Commands that are not ApiRequest are dropped without calling the handler.
        if (command !is ApiRequest) return
        if (command.url.isEmpty()) {
            Logger.e("[ApiClient] url is empty. ${command.javaClass.simpleName}")
            handler?.invoke(null, SendBirdException.getSendBirdException("HTTP URL"))
            return
        }

        val request = Request.Builder()
                .header("Content-Type", "application/json")
                .header("Connection", "Keep-Alive")
                .header("User-Agent", "calls-android/1.10.0")
                .header("SendBird", "android,${getOSVersion()},1.10.0")
                .header("SBCall-Client-Id", clientId)
        // A stored token is always sent, even when the command does not require it. A missing
        // token fails only commands that require one.
        if (sessionToken.isNotEmpty()) {
            request.header("SBCall-Session-Token", sessionToken)
        } else if (command.isSessionTokenRequired) {
            Logger.e("[ApiClient] sessionToken is null.")
            handler?.invoke(null, SendBirdException.getSendBirdException(SendBirdError.USER_NOT_AUTHENTICATED))
            return
        }
        // The short-lived token is sent alongside the session token; the two do not replace each
        // other.
        if (command.shortLivedToken != null) {
            request.header("sbcall-short-time-token", command.shortLivedToken!!)
        }

        Logger.v("[ApiClient] API request: ${command.method} ${getHttpUrl(command)} payload: ${command.payload}")
        when (command.method) {
            ApiRequest.HttpRequestMethod.GET -> {
                request.get()
                request.url(getHttpUrl(command))
            }
            ApiRequest.HttpRequestMethod.POST -> {
                request.post(RequestBody.create(mediaTypeJson, command.payload))
                request.url(baseUrl + command.url)
            }
            ApiRequest.HttpRequestMethod.PUT -> {
                request.put(RequestBody.create(mediaTypeJson, command.payload))
                request.url(baseUrl + command.url)
            }
            ApiRequest.HttpRequestMethod.DELETE -> {
                // DELETE carries the JSON payload as a body, like POST and PUT.
                request.delete(RequestBody.create(mediaTypeJson, command.payload))
                request.url(baseUrl + command.url)
            }
            else -> {}
        }

        // newCall passes a null json only together with an exception, so the handler runs exactly
        // once on every path.
        newCall(request.build())  { json, e ->
            if (json == null) {
                if (e != null) {
                    handler?.invoke(null, e)
                }
                return@newCall
            }

            val response = CommandFactory.parseApiCommand(command, json)
            Logger.v("[ApiClient] request: $command, response: $response")
            if (response != null) {
                // Both the parsed ErrorResponse and an exception built from its code and message
                // are passed, so the caller sees both.
                if (response is ErrorResponse) {
                    handler?.invoke(response,
                            SendBirdException.getSendBirdExceptionWithMessage(response.code, response.message))
                } else if (response is ApiResponse) {
                    handler?.invoke(response, null)
                } else {
                    // Parse and type failures use 1800205, kept apart from the transport and body
                    // failures that use 1800200.
                    handler?.invoke(null, SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_WRONG_RESPONSE,
                            "Parsed command ${response.javaClass.simpleName} is not a ApiResponse."))
                }
            } else {
                Logger.e("[ApiClient] Failed to parse response into Command. request : $command.")
                handler?.invoke(null, SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_WRONG_RESPONSE,
                        "Failed to parse response"))
            }
        }
    }
}
