// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/** Captures the screen the projection permission was given for. */
public class ScreenCapturerAndroid extends FrameCapturer {
  private final MediaProjection.Callback callback;

  /**
   * The permission result is ignored here, unlike WebRTC.
   */
  public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
    super(true);
    this.callback = callback;
  }

  @Override
  void onStopped() {
    if (callback != null) callback.onStop();
  }
}
