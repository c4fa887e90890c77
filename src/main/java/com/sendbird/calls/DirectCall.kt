/*
 * Declares the contract of a one-to-one call. Read-only properties describe the call's users,
 * timing, media, devices, recording state and custom items, and methods act on the call.
 * Operations that can finish later take a nullable handler, while microphone muting and
 * stopRecording answer with a Boolean directly. Device selection works from the available-device
 * properties: selectAudioDevice takes one of availableAudioDevices, and selectVideoDevice one of
 * availableVideoDevices.
 */
package com.sendbird.calls

import android.content.Intent
import com.sendbird.calls.handler.CaptureVideoViewHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DirectCallListener
import com.sendbird.calls.handler.RecordingStartedHandler

/**
 * A 1:1 call: its users, state and media, and what the local user can do in it.
 */
interface DirectCall {
    /**
     * callId and the log, user and role properties below are nullable, so callers have to handle
     * their absence.
     */
    val callId: String?
    val callLog: DirectCallLog?
    val callee: DirectCallUser?
    val caller: DirectCallUser?
    val endedBy: DirectCallUser?
    val localUser: DirectCallUser?
    val remoteUser: DirectCallUser?
    val myRole: DirectCallUserRole?
    val startedAt: Long
    val duration: Long
    /**
     * Unlike the user properties, endResult, the enabled flags and both recording statuses are
     * non-null.
     */
    val endResult: DirectCallEndResult
    val isVideoCall: Boolean
    val isLocalVideoEnabled: Boolean
    val isRemoteVideoEnabled: Boolean
    val isLocalAudioEnabled: Boolean
    val isRemoteAudioEnabled: Boolean
    val isLocalScreenShareEnabled: Boolean
    val isEnded: Boolean
    val isOnHold: Boolean
    val isOngoing: Boolean
    val localRecordingStatus: RecordingStatus
    val remoteRecordingStatus: RecordingStatus
    val customItems: Map<String, String>
    /**
     * Audio devices come as a set of AudioDevice constants and video devices as a list.
     */
    val availableAudioDevices: Set<AudioDevice>
    val availableVideoDevices: List<VideoDevice>
    val currentAudioDevice: AudioDevice?
    val currentVideoDevice: VideoDevice?

    fun accept(params: AcceptParams?)
    fun end()
    fun setListener(listener: DirectCallListener?)
    /**
     * The handler parameters are nullable, so these calls can be made without a completion
     * callback.
     */
    fun hold(handler: CompletionHandler?)
    fun unhold(force: Boolean, handler: CompletionHandler?)
    fun muteMicrophone(): Boolean
    fun unmuteMicrophone(): Boolean
    fun startVideo()
    fun stopVideo()
    fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?)
    fun selectVideoDevice(videoDevice: VideoDevice, handler: CompletionHandler?)
    fun switchCamera(handler: CompletionHandler?)
    fun setLocalVideoView(view: SendBirdVideoView?)
    fun setRemoteVideoView(view: SendBirdVideoView?)
    fun captureLocalVideoView(handler: CaptureVideoViewHandler?)
    fun captureRemoteVideoView(handler: CaptureVideoViewHandler?)
    fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?)
    /**
     * The key set is nullable here, unlike the map in updateCustomItems; deleteAllCustomItems
     * takes no keys at all.
     */
    fun deleteCustomItems(customItemKeys: Set<String>?, handler: CustomItemsHandler?)
    fun deleteAllCustomItems(handler: CustomItemsHandler?)
    fun startRecording(options: RecordingOptions, handler: RecordingStartedHandler?)
    /**
     * stopRecording needs the id of the recording and answers with a Boolean, while startRecording
     * reports through a RecordingStartedHandler.
     */
    fun stopRecording(recordingId: String): Boolean
    /**
     * Takes the result Intent from the platform's screen-capture permission request.
     */
    fun startScreenShare(mediaProjectionPermissionResultData: Intent, handler: CompletionHandler?)
    fun stopScreenShare(handler: CompletionHandler?)
}
