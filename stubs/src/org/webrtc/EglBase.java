// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

/** An EGL context; the stand-in renders nothing, so it only keeps whether it was released. */
public interface EglBase {
  interface Context {
    long getNativeEglContext();
  }

  Context getEglBaseContext();

  void release();

  static EglBase create() {
    return create(null);
  }

  static EglBase create(Context sharedContext) {
    return new EglBase() {
      // The native handle is always zero; WebRTC creates a real EGL context.
      private final Context context = () -> 0L;

      @Override
      public Context getEglBaseContext() {
        return context;
      }

      @Override
      public void release() {}
    };
  }
}
