/*
 * Tracks the device's cameras and builds WebRTC video capturers for them, keeping the chosen
 * device and a camera state updated from capturer callbacks. At construction it lists cameras
 * through the Camera2 enumerator when supported, else Camera1, keeping only devices that pass
 * canCauseCrash. A capturer is created for a front or back device, or for the current one.
 * Switching then goes through that stored capturer, so a capturer must be created before
 * switchCamera, and after invalidateCapturer every switch fails until a new one is made.
 */
package com.sendbird.calls.internal.pc

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.text.TextUtils
import android.util.AndroidException
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.VideoDevice
import com.sendbird.calls.internal.util.Logger
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.VideoCapturer

internal class CameraManager constructor(private val context: Context) {
    private lateinit var cameraEnumerator: CameraEnumerator
    private var camera2Manager: android.hardware.camera2.CameraManager? = null
    /**
     * Holds only devices that passed canCauseCrash, in enumerator order; the public videoDevices
     * getter hands out a copy, so callers cannot change this list.
     */
    private val _videoDevices = Collections.synchronizedList(mutableListOf<VideoDevice>())
    private var cameraDisconnectedListener: (() -> Unit)? = null
    private var cameraVideoCapturer: CameraVideoCapturer? = null
    /**
     * Set just before a switch is handed to the capturer and cleared in both switch callbacks, so
     * a second switch in between is rejected with CAMERA_ALREADY_SWITCHING.
     */
    private val isSwitchingCamera = AtomicBoolean(false)

    var currentVideoDevice: VideoDevice? = null
        private set
    /**
     * Starts IDLE and is moved only by the capturer's event callbacks: opening gives OPENED,
     * disconnect gives DISCONNECTED, and close gives CLOSED unless already DISCONNECTED.
     */
    var cameraState = CameraState.IDLE
        private set

    init {
        camera2Manager = context.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
        updateVideoDevices()
    }

    enum class CameraState {
        IDLE,
        OPENED,
        DISCONNECTED,
        CLOSED,
    }

    fun setCameraDisconnectedListener(listener: () -> Unit) {
        cameraDisconnectedListener = listener
    }

    // A device whose characteristics report no SurfaceTexture output sizes is treated as unusable.
    @SuppressLint("NewApi")
    private fun canCauseCrash(device: VideoDevice?): Boolean {
        // A null device or one without characteristics yields false, so it is kept; a
        // characteristics lookup that failed therefore never filters a device out.
        val cameraCharacteristics = device?.cameraCharacteristics ?: return false
        return when (cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(SurfaceTexture::class.java)) {
            null -> true
            else -> false
        }
    }

    private fun updateVideoDevices() {
        Logger.v("[CameraManager] updateVideoDevices()")
        // Clearing first means a repeat call rebuilds the list instead of appending duplicates.
        _videoDevices.clear()

        // The chosen enumerator is kept because createVideoCapturer later builds capturers from
        // the same device names it reported here.
        cameraEnumerator = if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator(context)
        } else {
            Camera1Enumerator(true)
        }

        cameraEnumerator.deviceNames.forEach {
            // Back-facing is tested first; a name reported as neither back nor front gets
            // UNSPECIFIED and is only reachable through the first-device fallback or a switch.
            val position = when {
                cameraEnumerator.isBackFacing(it) -> VideoDevice.Position.BACK
                cameraEnumerator.isFrontFacing(it) -> VideoDevice.Position.FRONT
                else -> VideoDevice.Position.UNSPECIFIED
            }
            val videoDevice = VideoDevice.createVideoDevice(it, position, getCameraCharacteristics(it))
            if (!canCauseCrash(videoDevice)) {
                _videoDevices.add(videoDevice)
            }
        }
    }

    private fun getCameraCharacteristics(deviceId: String): CameraCharacteristics? {
        var cameraCharacteristics: CameraCharacteristics? = null
        if (camera2Manager != null && camera2Manager != null) {
            // Lookup failures (camera access errors are AndroidException subclasses, unknown ids
            // throw IllegalArgumentException) are swallowed and the method returns null.
            try {
                cameraCharacteristics = camera2Manager!!.getCameraCharacteristics(deviceId)
            } catch (ignored: AndroidException) {
            } catch (ignored: IllegalArgumentException) {
            }
        }
        return cameraCharacteristics
    }

    private fun getVideoDevice(deviceId: String): VideoDevice? {
        _videoDevices.forEach {
            // TextUtils.equals also treats two nulls as equal; the first device whose name matches
            // is returned.
            if (TextUtils.equals(it.deviceName, deviceId)) {
                return it
            }
        }
        return null
    }

    val videoDevices: List<VideoDevice>
        get() = _videoDevices.toList()

    private fun createVideoCapturer(context: Context, currentVideoDevice: VideoDevice): VideoCapturer? {
        Logger.v("[CameraManager] createVideoCapturer")

        // Runtime permissions exist only from API 23, so below that the check is skipped; without
        // the grant no capturer is made and cameraVideoCapturer keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Logger.v("[CameraManager] CAMERA permission not granted.")
                return null
            }
        }

        val cameraEventsHandler = object : CameraVideoCapturer.CameraEventsHandler {
            override fun onCameraError(s: String) {
                Logger.v("[CameraManager] onCameraError(s: $s)")
            }

            override fun onCameraDisconnected() {
                Logger.v("[CameraManager] onCameraDisconnected()")
                // State is set before the listener runs, so the listener already sees
                // DISCONNECTED.
                cameraState = CameraState.DISCONNECTED
                cameraDisconnectedListener?.invoke()
            }

            override fun onCameraFreezed(s: String) {
                Logger.v("[CameraManager] onCameraFreeze(s: $s)")
            }

            override fun onCameraOpening(s: String) {
                Logger.v("[CameraManager] onCameraOpening(s: $s)")
                cameraState = CameraState.OPENED
            }

            override fun onFirstFrameAvailable() {
                Logger.v("[CameraManager] onFirstFrameAvailable()")
            }

            override fun onCameraClosed() {
                Logger.v("[CameraManager] onCameraClosed()")
                // Keeps DISCONNECTED when the close follows a disconnect, so the cause stays
                // visible.
                if (cameraState != CameraState.DISCONNECTED) {
                    cameraState = CameraState.CLOSED
                }
            }
        }

        this.currentVideoDevice = currentVideoDevice
        // The capturer is stored for switchCamera; the device becomes current here even before the
        // camera opens.
        cameraVideoCapturer = cameraEnumerator.createCapturer(currentVideoDevice.deviceName, cameraEventsHandler)
        return cameraVideoCapturer
    }

    val isFrontCamera: Boolean?
        get() = currentVideoDevice?.position == VideoDevice.Position.FRONT

    fun createVideoCapturer(context: Context, useFrontCamera: Boolean): VideoCapturer? {
        Logger.v("[CameraManager] createVideoCapturer(context: $context, useFrontCamera: $useFrontCamera)")

        if (_videoDevices.size == 0) {
            Logger.v("[CameraManager] createVideoCapturer() videoDevices is empty.")
            return null
        }

        // Takes the first device in list order with the wanted facing; if none matches, the first
        // device is used, e.g. a phone with only a back camera gets it even when front is
        // requested.
        for (videoDevice in _videoDevices) {
            if (useFrontCamera && videoDevice.position == VideoDevice.Position.FRONT) {
                return createVideoCapturer(context, videoDevice)
            } else if (!useFrontCamera && videoDevice.position == VideoDevice.Position.BACK) {
                return createVideoCapturer(context, videoDevice)
            }
        }

        return createVideoCapturer(context, _videoDevices[0])
    }

    fun createVideoCapturerWithCurrentDevice(context: Context): VideoCapturer? {
        Logger.v("[CameraManager] createVideoCapturerWithCurrentDevice(context: $context)")

        // Null until some capturer has been created, since only createVideoCapturer sets the
        // current device.
        val videoDevice = currentVideoDevice ?: return null
        return createVideoCapturer(context, videoDevice)
    }

    fun switchCamera(videoDevice: VideoDevice?, handler: ((SendBirdException?) -> Unit)?) {
        Logger.v("[CameraManager] switchCamera. device => $videoDevice")
        // Missing capturer, device or device list is checked before the busy flag, so those cases
        // report ERR_CAMERA_SWITCH even mid-switch.
        if (cameraVideoCapturer == null || videoDevice == null || _videoDevices.size == 0) {
            handler?.invoke(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
            return
        } else if (isSwitchingCamera.get()) {
            handler?.invoke(SendBirdException.getSendBirdException(SendBirdError.CAMERA_ALREADY_SWITCHING))
            return
        }

        val cameraSwitchHandler = object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(success: Boolean) {
                // The device becomes current and a null error is passed whatever the success flag
                // says.
                currentVideoDevice = videoDevice
                Logger.v("[CameraManager] onCameraSwitchDone. currentDevice => $currentVideoDevice")
                isSwitchingCamera.set(false)
                handler?.invoke(null)
            }

            override fun onCameraSwitchError(s: String) {
                Logger.e("[CameraManager] onCameraSwitchError() => $s")
                isSwitchingCamera.set(false)
                handler?.invoke(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
            }
        }

        isSwitchingCamera.set(true)
        cameraVideoCapturer?.switchCamera(cameraSwitchHandler, videoDevice.deviceName)
    }

    fun switchCamera(handler: ((SendBirdException?) -> Unit)?) {
        var videoDevice: VideoDevice? = null
        if (_videoDevices.size > 0) {
            // Picks the next usable device after the current one, wrapping around the list.
            val index = _videoDevices.indexOf(currentVideoDevice)
            var selectedVideoDevice: VideoDevice? = null
            for (i in 1.._videoDevices.size) {
                val newVideoDevice = _videoDevices[(index + i) % _videoDevices.size]
                if (!canCauseCrash(newVideoDevice)) {
                    selectedVideoDevice = newVideoDevice
                    break;
                }
            }
            // If no device qualifies, videoDevice stays null and the call below reports
            // ERR_CAMERA_SWITCH.
            if (selectedVideoDevice != null) {
                videoDevice = selectedVideoDevice
            }
        }
        switchCamera(videoDevice, handler)
    }

    fun invalidateCapturer() {
        // Only drops the reference; later switchCamera calls fail with ERR_CAMERA_SWITCH until a
        // new capturer is created.
        cameraVideoCapturer = null
    }
}
