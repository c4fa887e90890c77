// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** The cameras the platform camera service lists, by lens facing. */
public class Camera2Enumerator implements CameraEnumerator {
  private final CameraManager cameraManager;

  public Camera2Enumerator(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  /**
   * WebRTC also answers false if any camera is legacy-level; this only checks that the camera
   * service exists.
   */
  public static boolean isSupported(Context context) {
    return context.getSystemService(Context.CAMERA_SERVICE) != null;
  }

  @Override
  public String[] getDeviceNames() {
    try {
      return cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      return new String[0];
    }
  }

  private Integer facing(String deviceName) {
    try {
      return cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
    } catch (CameraAccessException | IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    Integer facing = facing(deviceName);
    return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    Integer facing = facing(deviceName);
    return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new CameraCapturer(this, deviceName, eventsHandler);
  }
}
