// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import java.util.UUID;

public class MediaStreamTrack {
  public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

  private final String id;
  private volatile boolean enabled = true;
  private volatile boolean disposed;

  MediaStreamTrack(String id) {
    this.id = id == null ? UUID.randomUUID().toString() : id;
  }

  public String id() {
    return id;
  }

  public boolean enabled() {
    return enabled;
  }

  /** False once the track is disposed, as the native track would answer. */
  public boolean setEnabled(boolean enable) {
    // WebRTC throws IllegalStateException on a disposed track; this stub answers false.
    if (disposed) return false;
    enabled = enable;
    return true;
  }

  public void dispose() {
    disposed = true;
  }
}
