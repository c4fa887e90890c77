// Stand-in for WebRTC's Java audio device module (org.webrtc.audio): no audio engine runs here, so
// it only keeps the callbacks it is built with. A test can hand it samples, as the recording and
// playout threads would.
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
    private SamplesReadyCallback samplesReadyCallback;
    private SamplesReadyCallback remoteSamplesReadyCallback;
    private int audioSource;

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
      this.audioSource = audioSource;
      return this;
    }

    public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
      samplesReadyCallback = callback;
      return this;
    }

    public Builder setRemoteSamplesReadyCallback(SamplesReadyCallback callback) {
      remoteSamplesReadyCallback = callback;
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule(samplesReadyCallback, remoteSamplesReadyCallback, audioSource);
    }
  }

  private static volatile JavaAudioDeviceModule latest;
  private final SamplesReadyCallback recorded;
  private final SamplesReadyCallback played;
  private final int audioSource;

  private JavaAudioDeviceModule(SamplesReadyCallback recorded, SamplesReadyCallback played, int audioSource) {
    this.recorded = recorded;
    this.played = played;
    this.audioSource = audioSource;
    latest = this;
  }

  public static Builder builder(Context context) {
    return new Builder();
  }

  /** The module built last, for a test to feed. */
  public static JavaAudioDeviceModule latest() {
    return latest;
  }

  public int getAudioSource() {
    return audioSource;
  }

  /** Samples the microphone recorded (local) or the speaker plays (remote). */
  public void deliver(boolean remote, AudioSamples samples) {
    SamplesReadyCallback callback = remote ? played : recorded;
    if (callback != null) callback.onWebRtcAudioRecordSamplesReady(samples);
  }

  @Override
  public void release() {}
}
