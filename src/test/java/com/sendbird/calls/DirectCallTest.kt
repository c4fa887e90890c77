/*
 * Robolectric tests that run one-to-one calls between test devices over the shared test server and
 * check what each side observes: end results, listener events, audio routing, reconnection, hold
 * and recording. ring and connect set up calls and attach an Events recorder to each side. Each
 * test then waits for events or state rather than sleeping, except where it must show that
 * something has not happened.
 */
package com.sendbird.calls

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Size
import com.obviren.travelioapp.IncomingCallActivity
import com.sendbird.calls.handler.DirectCallListener
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SendBirdCallMain
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.webrtc.PeerConnection

@RunWith(RobolectricTestRunner::class)
class DirectCallTest : CallsTestBase() {
    /** What a call's listener heard, in order. */
    private class Events : DirectCallListener() {
        /**
         * waitFor polls this list while callbacks append to it, so a copy-on-write list is used.
         */
        val heard = CopyOnWriteArrayList<String>()
        override fun onEstablished(call: DirectCall) { heard += "established" }
        override fun onConnected(call: DirectCall) { heard += "connected" }
        override fun onReconnecting(call: DirectCall) { heard += "reconnecting" }
        override fun onReconnected(call: DirectCall) { heard += "reconnected" }
        override fun onEnded(call: DirectCall) { heard += "ended" }
        /**
         * The flag is read when the callback fires, so the entry records the state at that moment,
         * such as "remote audio false" after a mute.
         */
        override fun onRemoteAudioSettingsChanged(call: DirectCall) { heard += "remote audio ${call.isRemoteAudioEnabled}" }
        override fun onRemoteVideoSettingsChanged(call: DirectCall) { heard += "remote video ${call.isRemoteVideoEnabled}" }
        override fun onUserHoldStatusChanged(call: DirectCall, isLocalUserOnHold: Boolean, isRemoteUserOnHold: Boolean) {
            heard += "hold local $isLocalUserOnHold remote $isRemoteUserOnHold"
        }
    }

    /** [caller] dials [callee]; gives both sides' calls, ringing, with their listeners. */
    private fun ring(caller: Device, callee: Device, video: Boolean = false): List<Pair<DirectCall, Events>> {
        // The count taken before dialing lets the wait tell this call apart from calls that rang
        // earlier in the same test.
        val before = callee.ringing.size
        val callerCall = caller.main.dial(DialParams(callee.userId).setVideoCall(video), null)!!
        val callerEvents = Events().also { callerCall.setListener(it) }
        waitFor { callee.ringing.size > before }
        // Takes the newest ringing call, which assumes no other call reaches the callee in
        // between.
        val calleeCall = callee.ringing.last()
        val calleeEvents = Events().also { calleeCall.setListener(it) }
        return listOf(callerCall to callerEvents, calleeCall to calleeEvents)
    }

    private fun connect(caller: Device, callee: Device, video: Boolean = false): List<Pair<DirectCall, Events>> =
        ring(caller, callee, video).also { calls ->
            calls[1].first.accept(AcceptParams())
            // Waits for both sides, since the caller and the callee each get their own connected
            // event.
            waitFor { calls.all { (_, events) -> "connected" in events.heard } }
        }

    @Test
    fun aCallToTheAppOpensTheIncomingCallScreenConnectsAndEndsWithACallLog() {
        // Unlike the other tests, this one signs in through the public entry point so that the
        // app's own incoming-call handling runs; the listener below feeds the ringing list that
        // ring waits on.
        val ayuToken = server.issueAccessToken("ayu", "Ayu")
        val signedIn = AtomicReference<User>()
        SendBirdCall.authenticate(AuthenticateParams("ayu").setAccessToken(ayuToken)) { user, _ -> signedIn.set(user) }
        waitFor { signedIn.get() != null }
        val ayu = Device(SendBirdCall.getInstance())
        SendBirdCall.addListener("test", object : SendBirdCallListener() {
            override fun onRinging(call: DirectCall) {
                ayu.ringing += call
            }
        })
        SendBirdCall.getInstance().connectWebSocket {}
        val budi = device("budi")
        val (caller, callee) = connect(budi, ayu)
        // The incoming call must have started the app's incoming call screen, with the call's id
        // passed as an extra.
        val incoming = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, incoming.component!!.className)
        assertEquals(callee.first.callId, incoming.getStringExtra("callId"))

        caller.first.end()
        // Both sides must end; since the caller ended it, endedBy on both calls is the caller's
        // user.
        waitFor { "ended" in caller.second.heard && "ended" in callee.second.heard }
        listOf(caller.first, callee.first).forEach { call ->
            assertEquals(DirectCallEndResult.COMPLETED, call.endResult)
            assertEquals(DirectCallEndResult.COMPLETED, call.callLog!!.endResult)
            assertEquals(budi.userId, call.endedBy!!.userId)
        }
        // Keeps only lifecycle events so that audio or video setting events cannot break the order
        // check.
        val lifecycle = setOf("established", "connected", "ended")
        assertEquals(listOf("established", "connected", "ended"), callee.second.heard.filter { it in lifecycle })
        // The summary goes out after the end, so the test waits for it rather than asserting at
        // once.
        waitFor { server.received("summary").isNotEmpty() }
    }

    @Test
    fun aCallEndsDeclinedCanceledOrUnansweredOnBothSides() {
        val ayu = device("ayu")
        val budi = device("budi")
        val (declinedCaller, declinedCallee) = ring(ayu, budi)
        // The callee ending a ringing call is a decline, and both sides must report DECLINED.
        declinedCallee.first.end()
        waitFor { declinedCaller.first.isEnded && declinedCallee.first.isEnded }
        assertEquals(DirectCallEndResult.DECLINED to DirectCallEndResult.DECLINED, declinedCaller.first.endResult to declinedCallee.first.endResult)

        val (canceledCaller, canceledCallee) = ring(ayu, budi)
        // The caller ending before an answer is a cancel, on both sides.
        canceledCaller.first.end()
        waitFor { canceledCaller.first.isEnded && canceledCallee.first.isEnded }
        assertEquals(DirectCallEndResult.CANCELED to DirectCallEndResult.CANCELED, canceledCaller.first.endResult to canceledCallee.first.endResult)

        // A ringing timeout of 1 makes the unanswered call end quickly; the finally block sets it
        // back to 60 so later tests ring normally.
        SendBirdCall.Options.setRingingTimeout(1)
        try {
            val (unanswered, unansweredCallee) = ring(ayu, budi)
            waitFor { unanswered.first.isEnded && unansweredCallee.first.isEnded }
            assertEquals(DirectCallEndResult.NO_ANSWER, unanswered.first.endResult)
            assertEquals(DirectCallEndResult.NO_ANSWER, unansweredCallee.first.endResult)
        } finally {
            SendBirdCall.Options.setRingingTimeout(60)
        }
    }

    @Test
    fun microphoneAndCameraChangesReachTheOtherSide() {
        val ayu = device("ayu")
        val budi = device("budi")
        val (caller, callee) = connect(ayu, budi, video = true)
        // muteMicrophone returns true when it succeeds, and the callee learns of it through
        // onRemoteAudioSettingsChanged.
        assertTrue(caller.first.muteMicrophone())
        waitFor { "remote audio false" in callee.second.heard }
        assertFalse(callee.first.isRemoteAudioEnabled)
        caller.first.stopVideo()
        waitFor { "remote video false" in callee.second.heard }
        assertFalse(callee.first.isRemoteVideoEnabled)
        caller.first.startVideo()
        waitFor { "remote video true" in callee.second.heard }
    }

    @Test
    fun aBluetoothHeadsetThatConnectsDuringACallTakesTheAudioUntilItGoes() {
        val (caller, _) = connect(device("ayu"), device("budi"))
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        // Adding a Bluetooth SCO output with a notification fires the audio device callback, so
        // the manager lists BLUETOOTH and switches to it; removing it must drop it from the set
        // and move audio elsewhere.
        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()
        audio.addOutputDevice(headset, true)
        waitFor { caller.first.currentAudioDevice == AudioDevice.BLUETOOTH }
        audio.removeOutputDevice(headset, true)
        waitFor { AudioDevice.BLUETOOTH !in caller.first.availableAudioDevices }
        assertNotEquals(AudioDevice.BLUETOOTH, caller.first.currentAudioDevice)
    }

    @Test
    fun aLostConnectionReconnectsWhenIceRecoversOrAfterAnIceRestart() {
        val ayu = device("ayu")
        val budi = device("budi")
        val (caller, callee) = connect(ayu, budi)
        // Finds the peer connection behind each call's local SDP and feeds it an ICE state, as if
        // the network had changed.
        fun network(state: PeerConnection.IceConnectionState, vararg calls: Pair<DirectCall, Events>) = calls.forEach { (call, _) ->
            PeerConnection.describedBy((call as DirectCallImpl).activePeerConnectionClient!!.peerConnection.localSdp)!!
                .simulateIceConnectionChange(state)
        }
        fun count(event: String) = listOf(caller, callee).map { (_, events) -> events.heard.count { it == event } }

        // Counts are per side, caller first, so both sides must report one reconnecting before ICE
        // comes back.
        network(PeerConnection.IceConnectionState.DISCONNECTED, caller, callee)
        waitFor { count("reconnecting") == listOf(1, 1) }
        network(PeerConnection.IceConnectionState.CONNECTED, caller, callee)
        waitFor { count("reconnected") == listOf(1, 1) }

        // This time ICE fails, and the caller restarts it with a new offer.
        network(PeerConnection.IceConnectionState.DISCONNECTED, caller, callee)
        waitFor { count("reconnecting") == listOf(2, 2) }
        // Only the caller sees FAILED; its ICE restart with a new offer must bring both sides
        // back, each counting a second reconnected.
        network(PeerConnection.IceConnectionState.FAILED, caller)
        waitFor { count("reconnected") == listOf(2, 2) }
        assertTrue(caller.first.isOngoing && callee.first.isOngoing)
    }

    @Test
    fun anEndSentWhileTheCalleesWebSocketWasDownReachesItOnReconnecting() {
        val ayu = device("ayu")
        val budi = device("budi")
        // Takes the callee device's websocket down before the caller ends, and returns the end
        // result the callee sees once it reconnects.
        fun endWhileCalleeOffline(calls: List<Pair<DirectCall, Events>>): DirectCallEndResult? {
            val (caller, callee) = calls
            budi.main.disconnectWebSocket()
            waitFor { !server.isConnected(budi.userId) }
            caller.first.end()
            waitFor { "ended" in caller.second.heard }
            // A wait cannot prove that something is absent, so a fixed pause gives the end a
            // chance to arrive before checking that it did not.
            Thread.sleep(200)
            assertFalse("ended" in callee.second.heard)
            budi.main.connectWebSocket {}
            waitFor { "ended" in callee.second.heard }
            return callee.first.endResult
        }
        // A connected call ended this way must reach the callee as COMPLETED.
        assertEquals(DirectCallEndResult.COMPLETED, endWhileCalleeOffline(connect(ayu, budi)))
        // A cancel while it still rings: the device the dial reached gets it.
        assertEquals(DirectCallEndResult.CANCELED, endWhileCalleeOffline(ring(ayu, budi)))
    }

    @Test
    fun acceptingASecondCallHoldsTheActiveOne() {
        val ayu = device("ayu")
        val budi = device("budi")
        val citra = device("citra")
        val (_, first) = connect(ayu, budi)
        val (_, second) = ring(citra, budi)
        // setHoldActiveCall(true) makes accepting put the callee's existing call on hold rather
        // than leave it running alongside.
        second.first.accept(AcceptParams().setHoldActiveCall(true))
        waitFor { "connected" in second.second.heard }
        waitFor { first.first.isOnHold }
        assertTrue(second.first.isOngoing)
        assertFalse(second.first.isOnHold)
    }

    @Test
    fun statsAreSentWhileConnected() {
        val ayu = device("ayu")
        val budi = device("budi")
        val before = server.received("logs").size
        connect(ayu, budi)
        // Stats are sent while the call runs, so this wait gets an explicit 15_000 bound.
        waitFor(15_000) { server.received("logs").size > before }
        // The newest log entry must belong to the WebRTC statistics group.
        assertEquals("sdk_webrtc_statistics_v1.1", server.received("logs").last().get("log_group").asString)
    }

    @Test
    fun aRecordingStartsOnceConnectedAndEndsWithItsFileOfTheCallsMedia() {
        val ayu = device("ayu")
        val budi = device("budi")
        val outcome = AtomicReference<String>()
        val listener = object : RecordingListener {
            // One listener serves both devices; it stores the output path on success or "failed"
            // with the code, so the test waits on a single reference.
            override fun onRecordingSucceeded(call: DirectCall, recordingId: String, options: RecordingOptions, outputFilePath: String) =
                outcome.set(outputFilePath)

            override fun onRecordingFailed(call: DirectCall, recordingId: String, e: SendBirdException) = outcome.set("failed ${e.code}")
        }
        ayu.main.addRecordingListener("test", listener)
        budi.main.addRecordingListener("test", listener)
        val directory = File(app.cacheDir, "recordings").apply { mkdirs() }
        // Starts a recording and waits for its callback, returning the recording id or the error.
        fun record(call: DirectCall, type: RecordingOptions.RecordingType = RecordingOptions.RecordingType.REMOTE_AUDIO_AND_VIDEO,
                   name: String = "trip-call"): Pair<String?, SendBirdException?> {
            val started = AtomicReference<Pair<String?, SendBirdException?>>()
            call.startRecording(RecordingOptions(type, directory.path, name)) { id, e ->
                started.set(id to e)
            }
            waitFor { started.get() != null }
            return started.get()
        }
        // A fake camera with one 640 by 480 output size, plus the camera permission, lets the
        // video call capture locally.
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).build())
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val calls = ring(ayu, budi, video = true)
        val caller = calls[0].first
        // Recording before the callee accepts must fail with this code.
        assertEquals(1800610, record(caller).second!!.code)
        calls[1].first.accept(AcceptParams().setCallOptions(CallOptions().setLocalVideoView(SendBirdVideoView(app))))
        waitFor { "connected" in calls[0].second.heard }

        val recordingId = record(caller).first!!
        assertEquals(RecordingStatus.RECORDING, caller.localRecordingStatus)
        // Starting a second recording while one is running must fail with this code.
        assertEquals(1800612, record(caller).second!!.code)
        // The pause lets some media reach the recorder so that the file is not empty.
        Thread.sleep(300)
        assertTrue(caller.stopRecording(recordingId))
        waitFor { outcome.get() != null }
        assertEquals(File(directory, "trip-call.mp4").path, outcome.get())
        assertTrue(File(outcome.get()).length() > 0)
        // That recording has already stopped, so stopping it again returns false.
        assertFalse(caller.stopRecording(recordingId))

        // With the camera off, the callee's own video still holds the track's blank frames.
        val callee = calls[1].first
        callee.stopVideo()
        // Clears the earlier result so the wait below sees only this recording's outcome.
        outcome.set(null)
        val ownVideoId = record(callee, RecordingOptions.RecordingType.LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO, "own-video").first!!
        Thread.sleep(300)
        assertTrue(callee.stopRecording(ownVideoId))
        waitFor { outcome.get() != null }
        assertEquals(File(directory, "own-video.mp4").path, outcome.get())
        assertTrue(File(outcome.get()).length() > 0)
    }
}
