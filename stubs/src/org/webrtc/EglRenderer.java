// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {
  public interface FrameListener {
    void onFrame(Bitmap frame);
  }
}
