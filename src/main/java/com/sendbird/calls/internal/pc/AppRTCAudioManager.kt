/*
 * Tracks which call audio outputs are present and switches the platform audio manager to one of
 * them. start saves the current mode and speakerphone flag, enters communication mode and listens
 * for headset-plug broadcasts and device callbacks. Each such event, and each user selection,
 * reruns updateAudioDeviceState, which rebuilds the available set, picks and applies a device, and
 * tells the listener only when the choice or the set changed. stop ends the listening and restores
 * the saved mode and speakerphone flag.
 */
package com.sendbird.calls.internal.pc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.internal.util.Logger

/**
 * Routes call audio between the earpiece, the speaker, a wired headset and a Bluetooth headset.
 * A connected headset is preferred; otherwise the user's choice, else the default (the speaker
 * for video calls, the earpiece for voice calls).
 */
internal class AppRTCAudioManager private constructor(private val context: Context, isVideoCall: Boolean) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var events: AudioManagerEvents? = null
    private var defaultAudioDevice = if (isVideoCall) AudioDevice.SPEAKERPHONE else AudioDevice.EARPIECE
    private var userSelectedAudioDevice: AudioDevice? = null
    /**
     * Overwritten by each start and written back by stop.
     */
    private var savedMode = AudioManager.MODE_NORMAL
    private var savedSpeakerphoneOn = false

    /**
     * Written only by updateAudioDeviceState; together with audioDevices it is the last reported
     * state that each update compares against.
     */
    var selectedAudioDevice: AudioDevice? = null
        private set
    var audioDevices: Set<AudioDevice> = emptySet()
        private set

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = updateAudioDeviceState()
    }

    /** A Bluetooth headset connecting or going away sends no headset-plug broadcast. */
    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = updateAudioDeviceState()
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = updateAudioDeviceState()
    }

    /**
     * selectAudioDevice rejects everything until this has run, since audioDevices stays empty
     * until the first update.
     */
    fun start(audioManagerEvents: AudioManagerEvents) {
        Logger.d("[AppRTCAudioManager] start()")
        events = audioManagerEvents
        savedMode = audioManager.mode
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        context.registerReceiver(headsetReceiver, IntentFilter(AudioManager.ACTION_HEADSET_PLUG))
        audioManager.registerAudioDeviceCallback(deviceCallback, null)
        // Runs once at once so the listener hears the starting device without waiting for a
        // broadcast or callback.
        updateAudioDeviceState()
    }

    fun stop() {
        Logger.d("[AppRTCAudioManager] stop()")
        // events doubles as the started flag, so a stop without a start, or a second stop, returns
        // before unregistering anything.
        if (events == null) return
        events = null
        context.unregisterReceiver(headsetReceiver)
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        @Suppress("DEPRECATION")
        audioManager.stopBluetoothSco()
        audioManager.isSpeakerphoneOn = savedSpeakerphoneOn
        audioManager.mode = savedMode
    }

    /** The device used when no headset is connected and the user chose none. */
    fun setDefaultAudioDeviceWithoutUpdate(audioDevice: AudioDevice) {
        // Without the telephony feature there is no earpiece, so an earpiece default becomes the
        // speaker; it takes effect only on the next update.
        defaultAudioDevice = if (audioDevice == AudioDevice.EARPIECE && !hasEarpiece()) AudioDevice.SPEAKERPHONE else audioDevice
    }

    /** False when [audioDevice] is not available. */
    fun selectAudioDevice(audioDevice: AudioDevice): Boolean {
        // A device not in the current set is rejected and the stored choice stays as it was.
        if (audioDevice !in audioDevices) return false
        userSelectedAudioDevice = audioDevice
        updateAudioDeviceState()
        return true
    }

    /**
     * Earpiece presence is taken from the telephony feature, not from the output device list.
     */
    private fun hasEarpiece() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    private fun connected(vararg types: Int) =
        audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in types }

    private fun updateAudioDeviceState() {
        // The speaker is always listed; a wired or USB headset replaces the earpiece rather than
        // joining it, so the two are never listed together.
        val available = linkedSetOf(AudioDevice.SPEAKERPHONE)
        if (connected(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET)) {
            available += AudioDevice.WIRED_HEADSET
        } else if (hasEarpiece()) {
            available += AudioDevice.EARPIECE
        }
        if (connected(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)) available += AudioDevice.BLUETOOTH
        // Example: the user chose EARPIECE and then plugs in a wired headset; EARPIECE leaves the
        // set, so the choice is skipped and WIRED_HEADSET wins. Unplugging brings EARPIECE back
        // and the stored choice applies again. The last fallback covers an EARPIECE default on a
        // device without telephony.
        val selected = userSelectedAudioDevice?.takeIf { it in available }
            ?: listOf(AudioDevice.WIRED_HEADSET, AudioDevice.BLUETOOTH).firstOrNull { it in available }
            ?: defaultAudioDevice.takeIf { it in available }
            ?: AudioDevice.SPEAKERPHONE
        // Speaker and SCO state are applied on every update, even when nothing changed, because
        // this comes before the early return.
        audioManager.isSpeakerphoneOn = selected == AudioDevice.SPEAKERPHONE
        @Suppress("DEPRECATION")
        if (selected == AudioDevice.BLUETOOTH) audioManager.startBluetoothSco() else audioManager.stopBluetoothSco()
        // Set equality ignores order, so only a changed member or a changed choice reaches the
        // listener.
        if (selected == selectedAudioDevice && available == audioDevices) return
        selectedAudioDevice = selected
        audioDevices = available
        Logger.d("[AppRTCAudioManager] audio device: $selected, available: $available")
        events?.onAudioDeviceChanged(selected, available)
    }

    companion object {
        /**
         * Keeps the application context rather than the one passed in, so the registered receiver
         * is tied to the application.
         */
        fun create(context: Context, isVideoCall: Boolean) = AppRTCAudioManager(context.applicationContext, isVideoCall)
    }
}
