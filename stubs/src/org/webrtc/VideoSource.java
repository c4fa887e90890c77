// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

/** Passes the frames its capturer captures on to its track, at the adapted format. */
public class VideoSource extends MediaSource {
  private volatile boolean screencast;
  private volatile int width;
  private volatile int height;
  private volatile int fps;
  private volatile VideoTrack track;

  VideoSource(boolean screencast) {
    this.screencast = screencast;
  }

  /**
   * The format is only stored and frames reach the track unscaled, unlike WebRTC, which adapts
   * them.
   */
  public void adaptOutputFormat(int width, int height, int fps) {
    this.width = width;
    this.height = height;
    this.fps = fps;
  }

  public void setIsScreencast(boolean screencast) {
    this.screencast = screencast;
  }

  public boolean isScreencast() {
    return screencast;
  }

  void setTrack(VideoTrack track) {
    this.track = track;
  }

  public CapturerObserver getCapturerObserver() {
    return new CapturerObserver() {
      @Override
      public void onCapturerStarted(boolean success) {}

      @Override
      public void onCapturerStopped() {}

      @Override
      public void onFrameCaptured(VideoFrame frame) {
        VideoTrack target = track;
        if (target != null && !isDisposed()) target.deliver(frame);
      }
    };
  }
}
