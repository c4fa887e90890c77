// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import java.nio.ByteBuffer;

/** A frame of the given size and rotation; its pixels, made on demand, are black. */
public class VideoFrame {
  public interface Buffer {
    int getWidth();

    int getHeight();

    I420Buffer toI420();

    void release();
  }

  /** Planar YUV 4:2:0: a full-size Y plane and quarter-size U and V planes. */
  public interface I420Buffer extends Buffer {
    ByteBuffer getDataY();

    ByteBuffer getDataU();

    ByteBuffer getDataV();

    int getStrideY();

    int getStrideU();

    int getStrideV();
  }

  private final int width;
  private final int height;
  private final int rotation;
  private final long timestampNs;

  public VideoFrame(int width, int height, int rotation, long timestampNs) {
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.timestampNs = timestampNs;
  }

  /**
   * Each call builds a fresh buffer, whereas WebRTC returns the frame's own buffer.
   */
  public Buffer getBuffer() {
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    ByteBuffer y = ByteBuffer.allocate(width * height);
    ByteBuffer u = ByteBuffer.allocate(chromaWidth * chromaHeight);
    ByteBuffer v = ByteBuffer.allocate(chromaWidth * chromaHeight);
    for (int i = 0; i < u.capacity(); i++) {
      u.put(i, (byte) 128);
      v.put(i, (byte) 128);
    }
    return new I420Buffer() {
      public int getWidth() { return width; }

      public int getHeight() { return height; }

      public I420Buffer toI420() { return this; }

      public void release() {}

      public ByteBuffer getDataY() { return y.duplicate(); }

      public ByteBuffer getDataU() { return u.duplicate(); }

      public ByteBuffer getDataV() { return v.duplicate(); }

      public int getStrideY() { return width; }

      public int getStrideU() { return chromaWidth; }

      public int getStrideV() { return chromaWidth; }
    };
  }

  public int getRotatedWidth() {
    return rotation % 180 == 0 ? width : height;
  }

  public int getRotatedHeight() {
    return rotation % 180 == 0 ? height : width;
  }

  public int getRotation() {
    return rotation;
  }

  public long getTimestampNs() {
    return timestampNs;
  }

  /**
   * There is no reference counting here, whereas WebRTC frees the buffer on the last release.
   */
  public void retain() {}

  public void release() {}
}
