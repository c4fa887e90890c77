// Stand-in for WebRTC's Java audio device module (org.webrtc.audio): no audio engine runs here, so
// while a connected peer connection carries audio it delivers 10 ms of silence (16-bit PCM, 48 kHz,
// mono) every 10 ms to the recorded and the played-out samples callbacks, as recording and playout
// would.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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

    private Builder() {}

    /**
     * These four setters ignore their argument in this stub, unlike WebRTC, whose builder keeps
     * each setting for the module it creates.
     */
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
      samplesReadyCallback = callback;
      return this;
    }

    public Builder setRemoteSamplesReadyCallback(SamplesReadyCallback callback) {
      remoteSamplesReadyCallback = callback;
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule(samplesReadyCallback, remoteSamplesReadyCallback);
    }
  }

  private static final int SAMPLE_RATE = 48000;
  private final SamplesReadyCallback samplesReadyCallback;
  private final SamplesReadyCallback remoteSamplesReadyCallback;
  private ScheduledExecutorService samples;

  private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback, SamplesReadyCallback remoteSamplesReadyCallback) {
    this.samplesReadyCallback = samplesReadyCallback;
    this.remoteSamplesReadyCallback = remoteSamplesReadyCallback;
  }

  /** Audio starts running: silence reaches both callbacks every 10 ms until [stopSamples]. */
  public synchronized void startSamples() {
    if (samples != null) return;
    samples = Executors.newSingleThreadScheduledExecutor(runnable -> {
      Thread thread = new Thread(runnable, "audio-device-module");
      thread.setDaemon(true);
      return thread;
    });
    samples.scheduleAtFixedRate(() -> {
      deliver(samplesReadyCallback);
      deliver(remoteSamplesReadyCallback);
    }, 0, 10, TimeUnit.MILLISECONDS);
  }

  private static void deliver(SamplesReadyCallback callback) {
    if (callback == null) return;
    // Always silence here: 48000 / 100 = 480 mono 16-bit samples, 960 zero bytes, for 10 ms.
    // WebRTC hands over the audio actually recorded or played.
    byte[] silence = new byte[SAMPLE_RATE / 100 * 2];
    callback.onWebRtcAudioRecordSamplesReady(new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, SAMPLE_RATE, silence));
  }

  public synchronized void stopSamples() {
    if (samples == null) return;
    samples.shutdownNow();
    samples = null;
  }

  public static Builder builder(Context context) {
    return new Builder();
  }

  /**
   * Does nothing in this stub, unlike WebRTC, where release frees the native audio module.
   */
  @Override
  public void release() {}
}
