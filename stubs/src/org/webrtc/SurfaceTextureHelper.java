// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

public class SurfaceTextureHelper {
  private SurfaceTextureHelper() {}

  /**
   * This starts no thread, unlike WebRTC, which starts one named threadName.
   */
  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper();
  }

  public void dispose() {}
}
