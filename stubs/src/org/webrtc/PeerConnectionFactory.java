// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection). Initialising loads no
// native library.
package org.webrtc;

import android.content.Context;
import org.webrtc.audio.AudioDeviceModule;

/**
 * Creates peer connections, sources and tracks as plain Java objects; the builder keeps only the
 * audio device module, which each peer connection gets, and after dispose createPeerConnection
 * returns null.
 */
public class PeerConnectionFactory {
  public static class InitializationOptions {
    private InitializationOptions() {}

    public static Builder builder(Context applicationContext) {
      return new Builder();
    }

    public static class Builder {
      public Builder setNativeLibraryLoader(NativeLibraryLoader loader) {
        return this;
      }

      public Builder setFieldTrials(String fieldTrials) {
        return this;
      }

      public Builder setEnableInternalTracer(boolean enable) {
        return this;
      }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions();
      }
    }
  }

  public static class Options {}

  public static class Builder {
    private AudioDeviceModule audioDeviceModule;

    private Builder() {}

    public Builder setOptions(Options options) {
      return this;
    }

    public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
      this.audioDeviceModule = audioDeviceModule;
      return this;
    }

    public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
      return this;
    }

    public PeerConnectionFactory createPeerConnectionFactory() {
      return new PeerConnectionFactory(audioDeviceModule);
    }
  }

  private final AudioDeviceModule audioDeviceModule;
  private boolean disposed;

  private PeerConnectionFactory(AudioDeviceModule audioDeviceModule) {
    this.audioDeviceModule = audioDeviceModule;
  }

  public static void initialize(InitializationOptions options) {}

  public static void stopInternalTracingCapture() {}

  public static void shutdownInternalTracer() {}

  public static Builder builder() {
    return new Builder();
  }

  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
    return disposed ? null : new PeerConnection(configuration, observer, audioDeviceModule);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    return new VideoSource(isScreencast);
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    VideoTrack track = new VideoTrack(id);
    source.setTrack(track);
    return track;
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource();
  }

  /**
   * The source is ignored here, unlike WebRTC, where the track carries the given source's audio.
   */
  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return new AudioTrack(id);
  }

  public void dispose() {
    disposed = true;
  }
}
