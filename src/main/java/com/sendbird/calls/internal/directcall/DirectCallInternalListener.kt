package com.sendbird.calls.internal.directcall

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DirectCall
import com.sendbird.calls.RecordingOptions
import com.sendbird.calls.SendBirdException

/** What a direct call tells the call manager, which acts on the other calls and the listeners. */
internal interface DirectCallInternalListener {
    /**
     * holdOthers tells the manager whether the other calls should be held.
     */
    fun onCallActivated(call: DirectCall, holdOthers: Boolean)
    fun onCallAudioDeviceChanged(call: DirectCall, currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
    fun onCallHolded(call: DirectCall)
    /**
     * Both outcomes share one signature: filePath or e, matching the two RecordingListener
     * callbacks.
     */
    fun onCallRecorded(call: DirectCall, recordingId: String, recordingOption: RecordingOptions, filePath: String?, e: SendBirdException?)
    fun onCallRinging(call: DirectCall)
}
