// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

/** A camera capturer over the named camera; switching moves it to another camera. */
class CameraCapturer extends FrameCapturer implements CameraVideoCapturer {
  private final CameraEnumerator enumerator;
  private final CameraEventsHandler events;
  private volatile String cameraName;

  CameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler events) {
    super(false);
    this.enumerator = enumerator;
    this.cameraName = cameraName;
    this.events = events;
  }

  @Override
  void onStarted() {
    if (events == null) return;
    events.onCameraOpening(cameraName);
    events.onFirstFrameAvailable();
  }

  @Override
  void onStopped() {
    if (events != null) events.onCameraClosed();
  }

  @Override
  public void switchCamera(CameraSwitchHandler handler, String name) {
    boolean known = false;
    for (String device : enumerator.getDeviceNames()) known |= device.equals(name);
    if (!known) {
      if (handler != null) handler.onCameraSwitchError("No camera " + name);
      return;
    }
    // Answers at once; WebRTC answers from its camera thread after the new camera opens.
    cameraName = name;
    if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
  }
}
