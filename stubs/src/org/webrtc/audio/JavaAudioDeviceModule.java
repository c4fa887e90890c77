// Stand-in for WebRTC's Java audio device module (org.webrtc.audio): no audio engine runs here, so
// it records and plays nothing.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
  public static class AudioSamples {
    private final int audioFormat;
    private final int channelCount;
    private final int sampleRate;
    private final byte[] data;

    public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
      this.audioFormat = audioFormat;
      this.channelCount = channelCount;
      this.sampleRate = sampleRate;
      this.data = data;
    }

    public int getAudioFormat() {
      return audioFormat;
    }

    public int getChannelCount() {
      return channelCount;
    }

    public int getSampleRate() {
      return sampleRate;
    }

    public byte[] getData() {
      return data;
    }
  }

  public interface SamplesReadyCallback {
    void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
  }

  public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

  public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

  public interface AudioRecordErrorCallback {
    void onWebRtcAudioRecordInitError(String errorMessage);

    void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioRecordError(String errorMessage);
  }

  public interface AudioTrackErrorCallback {
    void onWebRtcAudioTrackInitError(String errorMessage);

    void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioTrackError(String errorMessage);
  }

  public static class Builder {
    private Builder() {}

    public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
      return this;
    }

    public Builder setUseHardwareNoiseSuppressor(boolean use) {
      return this;
    }

    public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
      return this;
    }

    public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
      return this;
    }

    public Builder setAudioSource(int audioSource) {
      return this;
    }

    public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
      return this;
    }

    public Builder setRemoteSamplesReadyCallback(SamplesReadyCallback callback) {
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule();
    }
  }

  private JavaAudioDeviceModule() {}

  public static Builder builder(Context context) {
    return new Builder();
  }

  @Override
  public void release() {}
}
