/*
 * Declares the callbacks for a DirectCall's events; subclasses must implement onConnected and
 * onEnded, and every other callback defaults to an empty body.
 */
package com.sendbird.calls.handler

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DirectCall

abstract class DirectCallListener {
    open fun onEstablished(call: DirectCall) {}
    abstract fun onConnected(call: DirectCall)
    open fun onReconnecting(call: DirectCall) {}
    open fun onReconnected(call: DirectCall) {}
    abstract fun onEnded(call: DirectCall)
    open fun onRemoteAudioSettingsChanged(call: DirectCall) {}
    open fun onRemoteVideoSettingsChanged(call: DirectCall) {}
    /**
     * Both hold flags come in one call, giving each side's hold state together.
     */
    open fun onUserHoldStatusChanged(call: DirectCall, isLocalUserOnHold: Boolean, isRemoteUserOnHold: Boolean) {}
    open fun onLocalVideoSettingsChanged(call: DirectCall) {}
    /**
     * The selected device may be null, separate from the set of available devices.
     */
    open fun onAudioDeviceChanged(call: DirectCall, device: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {}
    open fun onRemoteRecordingStatusChanged(call: DirectCall) {}
    open fun onCustomItemsUpdated(call: DirectCall, updatedKeys: List<String>) {}
    open fun onCustomItemsDeleted(call: DirectCall, deletedKeys: List<String>) {}
}
