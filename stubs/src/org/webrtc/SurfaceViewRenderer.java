// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A view that shows the frames it is given. Without a GPU it draws nothing: a frame listener gets a
 * bitmap of the frame size (scaled), and the renderer events hear of the first frame and of size
 * changes.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  private final Map<EglRenderer.FrameListener, Float> frameListeners = new ConcurrentHashMap<>();
  private volatile RendererCommon.RendererEvents events;
  private volatile boolean initialized;
  private volatile boolean mirror;
  private int frameWidth;
  private int frameHeight;

  public SurfaceViewRenderer(Context context) {
    super(context);
  }

  public SurfaceViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    events = rendererEvents;
    initialized = true;
  }

  public void release() {
    initialized = false;
    events = null;
    frameWidth = 0;
    frameHeight = 0;
  }

  public void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
    frameListeners.put(listener, scale);
  }

  public void removeFrameListener(EglRenderer.FrameListener listener) {
    frameListeners.remove(listener);
  }

  @Override
  public void onFrame(VideoFrame frame) {
    if (!initialized) return;
    int width = frame.getRotatedWidth();
    int height = frame.getRotatedHeight();
    RendererCommon.RendererEvents listener = events;
    if (listener != null) {
      if (frameWidth == 0) listener.onFirstFrameRendered();
      if (width != frameWidth || height != frameHeight) {
        listener.onFrameResolutionChanged(width, height, frame.getRotation());
      }
    }
    frameWidth = width;
    frameHeight = height;
    for (Map.Entry<EglRenderer.FrameListener, Float> entry : frameListeners.entrySet()) {
      frameListeners.remove(entry.getKey());
      int scaledWidth = Math.max(1, (int) (width * entry.getValue()));
      int scaledHeight = Math.max(1, (int) (height * entry.getValue()));
      // The bitmap is blank in this stub, whereas in WebRTC it holds the frame as drawn.
      entry.getKey().onFrame(Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888));
    }
  }
}
