// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

public class IceCandidate {
  public final String sdpMid;
  public final int sdpMLineIndex;
  public final String sdp;
  public final String serverUrl = "";

  public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
    this.sdpMid = sdpMid;
    this.sdpMLineIndex = sdpMLineIndex;
    this.sdp = sdp;
  }

  @Override
  public boolean equals(Object other) {
    // Ignores sdpMid, which WebRTC also compares.
    return other instanceof IceCandidate && ((IceCandidate) other).sdp.equals(sdp)
        && ((IceCandidate) other).sdpMLineIndex == sdpMLineIndex;
  }

  @Override
  public int hashCode() {
    return sdp.hashCode() * 31 + sdpMLineIndex;
  }

  @Override
  public String toString() {
    return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
  }
}
