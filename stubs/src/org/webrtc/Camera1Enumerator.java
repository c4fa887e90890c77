// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import android.hardware.Camera;

/** The cameras of the old camera API, named by index. */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
  public Camera1Enumerator(boolean captureToTexture) {}

  @Override
  public String[] getDeviceNames() {
    String[] names = new String[Camera.getNumberOfCameras()];
    // Names are bare indexes here; WebRTC names each camera with its facing and orientation.
    for (int i = 0; i < names.length; i++) names[i] = String.valueOf(i);
    return names;
  }

  private int facing(String deviceName) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(Integer.parseInt(deviceName), info);
    return info.facing;
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new CameraCapturer(this, deviceName, eventsHandler);
  }
}
