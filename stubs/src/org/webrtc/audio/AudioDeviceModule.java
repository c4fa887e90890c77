// Stand-in for WebRTC's audio device module (org.webrtc.audio): no audio engine runs here.
package org.webrtc.audio;

public interface AudioDeviceModule {
  void release();
}
