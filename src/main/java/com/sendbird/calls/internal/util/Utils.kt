/*
 * Collects helpers for logging, requests, collections, timers, recording types and stats. Log
 * formatters wrap private data in markers, and maskPrivateData hides it again. Several Kotlin
 * extensions sit next to top-level functions of the same name. Each pair needs its own JvmName,
 * since both would compile to the same static signature. The stat arithmetic treats a null operand
 * as absent and keeps the result in the type of the first operand.
 */
package com.sendbird.calls.internal.util

import com.sendbird.calls.RecordingOptions.RecordingType
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.shadow.com.google.gson.JsonElement
import com.sendbird.calls.shadow.com.google.gson.JsonNull
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import java.math.BigInteger
import java.net.URLEncoder
import java.util.Timer
import kotlin.concurrent.schedule
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

// Logging: private data is written inside its marker so that maskPrivateData can hide it.

internal fun String.toPushTokenLogFormat(): String = String.format(Constants.LOG_PREFIX_PUSH_TOKEN, this)

/**
 * Writes the SDP type's canonical form, then the SDP text, inside the SDP marker.
 */
internal fun SessionDescription.toLogFormat(): String =
    String.format(Constants.LOG_PREFIX_SDP, "${type.canonicalForm()} $description")

internal fun IceCandidate.toLogFormat(): String = String.format(Constants.LOG_PREFIX_ICE_CANDIDATE, sdp)

/**
 * Matches a double-quoted string that starts with sdp:, push_token: or ice_candidate: and runs to
 * the next quote. A value that itself contains a quote is masked only up to that quote.
 */
private val privateData = Regex("\"(sdp|push_token|ice_candidate):[^\"]*\"", RegexOption.DOT_MATCHES_ALL)

/** The message with every SDP, push token and ICE candidate written in its marker masked. */
internal fun maskPrivateData(message: String): String = message.replace(privateData, "\"$1:***\"")

// Requests

internal fun String.urlEncodeUTF8(): String = URLEncoder.encode(this, "UTF-8")

/**
 * The JvmName gives Java callers a getter name that does not clash with getEmptyJson below.
 */
internal val emptyJson: String @JvmName("emptyJsonString") get() = "{}"

internal fun getEmptyJson(): String = emptyJson

internal fun Map<String, String>.toQueryString(): String =
    entries.joinToString("&") { "${it.key.urlEncodeUTF8()}=${it.value.urlEncodeUTF8()}" }

/**
 * Without this name, the function and the Map extension above would both compile to a static
 * toQueryString(Map).
 */
@JvmName("queryStringOf")
internal fun toQueryString(map: Map<String, String>): String = map.toQueryString()

/** Adds [value] under [key] as its JSON type; null is written as JSON null. */
internal fun JsonObject.addNullable(key: String, value: Any?) {
    // Booleans, numbers and chars keep their JSON types. Any other object is written as its
    // toString text.
    when (value) {
        null -> add(key, JsonNull.INSTANCE)
        is JsonElement -> add(key, value)
        is Boolean -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Char -> addProperty(key, value)
        else -> addProperty(key, value.toString())
    }
}

// Collections

internal fun <T> addIfNotNull(collection: MutableCollection<T>, item: T?) {
    if (item != null) collection.add(item)
}

/**
 * Renamed for the JVM because it would otherwise share the top-level addIfNotNull signature.
 */
@JvmName("addToIfNotNull")
internal fun <T> MutableCollection<T>.addIfNotNull(item: T?) = addIfNotNull(this, item)

internal fun <T> removeIfNotNull(collection: MutableCollection<T>, item: T?) {
    if (item != null) collection.remove(item)
}

/** Removes and returns the first element that [predicate] matches, if any. */
internal fun <T> MutableCollection<T>.removeIfExists(predicate: (T) -> Boolean): T? =
    firstOrNull(predicate)?.also { remove(it) }

/**
 * Each call creates a new Timer, so each delayed block runs on that timer's own thread.
 */
internal fun runDelayed(delayMs: Long, block: () -> Unit) {
    Timer().schedule(delayMs) { block() }
}

/** Whether the recording has video, which only a video call can give. */
internal val RecordingType.isVideoCallRequired: Boolean
    get() = this == RecordingType.REMOTE_AUDIO_AND_VIDEO ||
        this == RecordingType.LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO ||
        this == RecordingType.LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO

/**
 * Renamed for the JVM so that it does not clash with the extension property's getter.
 */
@JvmName("isVideoCallRequiredFor")
internal fun isVideoCallRequired(type: RecordingType): Boolean = type.isVideoCallRequired

// Stat arithmetic that tolerates missing values: a missing operand leaves the other one; a
// division by zero gives null.

@Suppress("UNCHECKED_CAST")
private fun <T : Number> arithmetic(a: T, b: Number, op: Char): T = when (a) {
    is Int -> when (op) { '+' -> a + b.toInt(); '-' -> a - b.toInt(); '*' -> a * b.toInt(); '/' -> a / b.toInt(); else -> maxOf(a, b.toInt()) }
    is Long -> when (op) { '+' -> a + b.toLong(); '-' -> a - b.toLong(); '*' -> a * b.toLong(); '/' -> a / b.toLong(); else -> maxOf(a, b.toLong()) }
    is Double -> when (op) { '+' -> a + b.toDouble(); '-' -> a - b.toDouble(); '*' -> a * b.toDouble(); '/' -> a / b.toDouble(); else -> maxOf(a, b.toDouble()) }
    is BigInteger -> (if (b is BigInteger) b else BigInteger.valueOf(b.toLong())).let { other ->
        when (op) { '+' -> a + other; '-' -> a - other; '*' -> a * other; '/' -> a / other; else -> a.max(other) }
    }
    else -> throw IllegalArgumentException("Unsupported number $a")
} as T

/**
 * A null on one side returns the other side, so safePlus(null, 5) is 5 and safePlus(null, null) is
 * null.
 */
internal fun <T : Number> safePlus(a: T?, b: T?): T? = if (a == null) b else if (b == null) a else arithmetic(a, b, '+')

/**
 * Uses the fallthrough branch of arithmetic, which takes the larger value, so safeMax(3, 7) is 7.
 */
internal fun <T : Number> safeMax(a: T?, b: T?): T? = if (a == null) b else if (b == null) a else arithmetic(a, b, 'm')

/**
 * Only the subtrahend may be null, in which case a is returned unchanged.
 */
internal fun <T : Number> safeMinus(a: T, b: T?): T = if (b == null) a else arithmetic(a, b, '-')

internal fun <T : Number> safeTimes(a: T?, times: Int): T? = a?.let { arithmetic(it, times, '*') }

/**
 * A zero divisor gives null for every type, Double included. Int and Long truncate, so
 * 7.safeDivide(2) is 3 while 7.0 gives 3.5.
 */
internal fun <T : Number> safeDivide(a: T?, divisor: Int): T? = if (a == null || divisor == 0) null else arithmetic(a, divisor, '/')

/**
 * The extensions from here down delegate to the top-level functions above and are renamed for the
 * JVM for the same reason.
 */
@JvmName("safePlusTo")
internal fun <T : Number> T?.safePlus(other: T?): T? = safePlus(this, other)

@JvmName("safeMaxWith")
internal fun <T : Number> T?.safeMax(other: T?): T? = safeMax(this, other)

@JvmName("safeMinusFrom")
internal fun <T : Number> T.safeMinus(other: T?): T = safeMinus(this, other)

@JvmName("safeTimesBy")
internal fun <T : Number> T?.safeTimes(times: Int): T? = safeTimes(this, times)

@JvmName("safeDivideBy")
internal fun <T : Number> T?.safeDivide(divisor: Int): T? = safeDivide(this, divisor)
