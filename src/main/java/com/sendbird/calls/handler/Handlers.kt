package com.sendbird.calls.handler

import android.graphics.Bitmap
import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.RecordingOptions
import com.sendbird.calls.Room
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User

/** The results of the SDK's asynchronous calls: a value, or the exception that stopped it. */
fun interface CompletionHandler {
    fun onResult(e: SendBirdException?)
}

fun interface AuthenticateHandler {
    fun onResult(user: User?, e: SendBirdException?)
}

fun interface DialHandler {
    fun onResult(call: DirectCall?, e: SendBirdException?)
}

fun interface CustomItemsHandler {
    /**
     * Carries the items and the keys the change touched, beside the error.
     */
    fun onResult(customItems: Map<String, String>?, affectedKeys: List<String>?, e: SendBirdException?)
}

fun interface RoomHandler {
    fun onResult(room: Room?, e: SendBirdException?)
}

fun interface CaptureVideoViewHandler {
    fun onCaptured(bitmap: Bitmap?, e: SendBirdException?)
}

fun interface RecordingStartedHandler {
    fun onRecordingStarted(recordingId: String?, e: SendBirdException?)
}

fun interface RoomListQueryResultHandler {
    /**
     * Unlike the other handlers, rooms is a non-null list.
     */
    fun onResult(rooms: List<Room>, e: SendBirdException?)
}

fun interface DirectCallLogListQueryResultHandler {
    fun onResult(callLogs: List<DirectCallLog>?, e: SendBirdException?)
}

/** Hears of an incoming direct call. */
abstract class SendBirdCallListener {
    /**
     * An abstract class, so every listener must implement onRinging.
     */
    abstract fun onRinging(call: DirectCall)
}

/** Hears how a local recording ended: its file, or why it failed. */
interface RecordingListener {
    /**
     * A recording ends in exactly one of these two callbacks: the file path, or the exception.
     */
    fun onRecordingSucceeded(call: DirectCall, recordingId: String, options: RecordingOptions, outputFilePath: String)
    fun onRecordingFailed(call: DirectCall, recordingId: String, e: SendBirdException)
}
