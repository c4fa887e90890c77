// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import android.content.Context;
import java.util.Timer;
import java.util.TimerTask;

/** A capturer that, while started, hands blank frames of the asked size to its observer. */
class FrameCapturer implements VideoCapturer {
  private final boolean screencast;
  private CapturerObserver observer;
  private Timer timer;

  FrameCapturer(boolean screencast) {
    this.screencast = screencast;
  }

  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer) {
    this.observer = observer;
  }

  @Override
  public synchronized void startCapture(int width, int height, int framerate) {
    if (timer != null) timer.cancel();
    timer = new Timer("capturer", true);
    CapturerObserver target = observer;
    if (target != null) target.onCapturerStarted(true);
    onStarted();
    long period = 1000L / Math.max(1, Math.min(framerate, 15));
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        CapturerObserver current = observer;
        if (current != null) current.onFrameCaptured(new VideoFrame(width, height, 0, System.nanoTime()));
      }
    }, 0, period);
  }

  @Override
  public synchronized void stopCapture() throws InterruptedException {
    if (timer == null) return;
    timer.cancel();
    timer = null;
    if (observer != null) observer.onCapturerStopped();
    onStopped();
  }

  /**
   * Ignored here; WebRTC's camera capturer restarts capture with the new format.
   */
  @Override
  public void changeCaptureFormat(int width, int height, int framerate) {}

  @Override
  public void dispose() {
    try {
      stopCapture();
    } catch (InterruptedException ignored) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public boolean isScreencast() {
    return screencast;
  }

  void onStarted() {}

  void onStopped() {}
}
