/*
 * Sends a payment for a session to the cards API and returns the server's JSON object. The call
 * runs on the IO dispatcher because OkHttp's execute blocks. A non-2xx reply throws
 * CardsSessionException: its code comes from the error body when that decodes, and is
 * UNKNOWN_ERROR with the HTTP status otherwise.
 */
package com.solnodex.session.cards.network

import com.solnodex.session.cards.models.CardsRequestDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Calls the cards API. An error body becomes a [CardsSessionException].
 */
internal class CardsClient(private val baseUrl: String) {
    /**
     * One OkHttpClient per CardsClient, shared by all its calls.
     */
    private val http = OkHttpClient()
    /**
     * Unknown fields in a reply are ignored, so extra fields do not make an error body fail to
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun paymentWithSession(dto: CardsRequestDto, sessionId: String): JsonObject =
        withContext(Dispatchers.IO) {
            // The session id is added as one encoded segment, so a slash in it cannot change the
            // path. On a base ending in a slash, the segments replace the empty last one.
            val url = HttpUrl.get(baseUrl).newBuilder()
                .addPathSegment("sessions").addPathSegment(sessionId).addPathSegment("payments")
                .build()
            val body = RequestBody.create(MediaType.get("application/json"), json.encodeToString(dto))
            http.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                val text = response.body()!!.string()
                if (!response.isSuccessful) {
                    val error = try {
                        json.decodeFromString<CardsErrorResponse>(text)
                    } catch (e: SerializationException) {
                        // An error body that does not decode still throws, with the HTTP status as
                        // its message.
                        throw CardsSessionException(CardsSessionError.UNKNOWN_ERROR, "HTTP ${response.code()}")
                    }
                    // An error code the enum doesn't list becomes UNKNOWN_ERROR.
                    throw CardsSessionException(CardsSessionError.from(error.error_code), error.message)
                }
                // A successful reply must be a JSON object. Any other JSON makes jsonObject throw.
                json.parseToJsonElement(text).jsonObject
            }
        }

    companion object {
        const val DEFAULT_BASE_URL = "https://api.solnodex.com/cards/"
    }
}
