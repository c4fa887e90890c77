// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
  private volatile MediaStreamTrack track;
  private RtpParameters parameters = new RtpParameters();
  private List<String> streamIds = new ArrayList<>();
  private volatile MediaStreamTrack remote;
  private final VideoSink forward = frame -> {
    MediaStreamTrack target = remote;
    if (target instanceof VideoTrack) ((VideoTrack) target).deliver(frame);
  };

  public MediaStreamTrack track() {
    return track;
  }

  /**
   * takeOwnership is ignored here, whereas in WebRTC it makes the sender dispose the track.
   */
  public synchronized boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
    if (this.track instanceof VideoTrack) ((VideoTrack) this.track).removeSink(forward);
    this.track = track;
    if (track instanceof VideoTrack) ((VideoTrack) track).addSink(forward);
    return true;
  }

  /** Sends what this sender's track carries to [track], the paired receiver's; null stops it. */
  synchronized void sendTo(MediaStreamTrack track) {
    remote = track;
  }

  public RtpParameters getParameters() {
    return parameters;
  }

  public boolean setParameters(RtpParameters parameters) {
    this.parameters = parameters;
    return true;
  }

  public void setStreams(List<String> streamIds) {
    this.streamIds = new ArrayList<>(streamIds);
  }
}
