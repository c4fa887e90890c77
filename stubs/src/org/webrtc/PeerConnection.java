// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work. A peer connection describes its transceivers in
// a small SDP (session id, ICE ufrag, one m-line per transceiver), gathers one loopback candidate
// when its local description is set, and connects once it holds both a local and a remote
// description. When the remote description came from a peer connection in this process, the two
// are paired: video frames sent on one arrive on the other's receiver tracks. A test can tell it
// that ICE disconnected, failed or recovered; a later negotiation with new ICE credentials on both
// sides (an ICE restart) connects it again. Stats report packet counters that grow with the time connected.
// While connected with an audio transceiver, its factory's audio device module runs (see
// JavaAudioDeviceModule).
package org.webrtc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnection {
  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

  public enum TcpCandidatePolicy { ENABLED, DISABLED }

  public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

  public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

  public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

  public enum KeyType { RSA, ECDSA }

  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

  public static class IceServer {
    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String url) {
      return new Builder(Arrays.asList(url));
    }

    public static Builder builder(List<String> urls) {
      return new Builder(urls);
    }

    public static class Builder {
      private final List<String> urls;
      private String username = "";
      private String password = "";

      private Builder(List<String> urls) {
        this.urls = new ArrayList<>(urls);
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(urls, username, password);
      }
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public IceTransportsType iceTransportsType = IceTransportsType.ALL;
    public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
    public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
    public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
    public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
    public KeyType keyType = KeyType.ECDSA;
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    default void onConnectionChange(PeerConnectionState newState) {}

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

    default void onTrack(RtpTransceiver transceiver) {}
  }

  private static final Map<String, PeerConnection> SESSIONS = new ConcurrentHashMap<>();

  private final String sessionId = String.valueOf(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
  private final Observer observer;
  private final ExecutorService callbacks = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "peer-connection");
    thread.setDaemon(true);
    return thread;
  });
  private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
  private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
  private RTCConfiguration configuration;
  private String iceUfrag = newUfrag();
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private String connectedLocalUfrag;
  private String connectedRemoteUfrag;
  private String answeredUfrag;
  private IceConnectionState iceState = IceConnectionState.NEW;
  private long connectedAtMs;
  private int version;
  private boolean disposed;

  private final AudioDeviceModule audioDeviceModule;

  PeerConnection(RTCConfiguration configuration, Observer observer, AudioDeviceModule audioDeviceModule) {
    this.configuration = configuration;
    this.observer = observer;
    this.audioDeviceModule = audioDeviceModule;
    SESSIONS.put(sessionId, this);
  }

  private static String newUfrag() {
    return UUID.randomUUID().toString().substring(0, 8);
  }

  private void post(Runnable runnable) {
    if (!callbacks.isShutdown()) callbacks.execute(runnable);
  }

  public synchronized RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
    RtpTransceiver transceiver = new RtpTransceiver(mediaType, String.valueOf(transceivers.size()), init);
    transceivers.add(transceiver);
    return transceiver;
  }

  public List<RtpTransceiver> getTransceivers() {
    return new ArrayList<>(transceivers);
  }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    synchronized (this) {
      // Only a mandatory IceRestart pair set to "true" is read from the constraints; other keys
      // such as OfferToReceiveAudio change nothing here, unlike the native engine.
      if (constraints != null && constraints.isTrue("IceRestart")) iceUfrag = newUfrag();
    }
    SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, describe());
    post(() -> sdpObserver.onCreateSuccess(offer));
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    boolean hasOffer;
    synchronized (this) {
      hasOffer = remoteDescription != null && remoteDescription.type == SessionDescription.Type.OFFER;
    }
    if (!hasOffer) {
      post(() -> sdpObserver.onCreateFailure("No remote offer to answer"));
      return;
    }
    synchronized (this) {
      String remoteUfrag = attribute(remoteDescription.description, "a=ice-ufrag:");
      if (answeredUfrag != null && !answeredUfrag.equals(remoteUfrag)) iceUfrag = newUfrag();
      answeredUfrag = remoteUfrag;
    }
    SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, describe());
    post(() -> sdpObserver.onCreateSuccess(answer));
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    synchronized (this) {
      if (disposed) {
        post(() -> sdpObserver.onSetFailure("Closed"));
        return;
      }
      localDescription = sdp;
      String ufrag = attribute(sdp.description, "a=ice-ufrag:");
      if (ufrag != null) iceUfrag = ufrag;
    }
    // The one candidate's port runs from 40000 to 59999 and comes from the session id's hash, so
    // it stays the same for each later local description of this peer connection.
    IceCandidate candidate = new IceCandidate("0", 0,
        "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + Math.floorMod(sessionId.hashCode(), 20000))
            + " typ host ufrag " + iceUfrag);
    post(() -> {
      sdpObserver.onSetSuccess();
      observer.onIceGatheringChange(IceGatheringState.GATHERING);
      observer.onIceCandidate(candidate);
      observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    });
    connectIfNegotiated();
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    List<RtpTransceiver> added = new ArrayList<>();
    synchronized (this) {
      if (disposed) {
        post(() -> sdpObserver.onSetFailure("Closed"));
        return;
      }
      // The only check on the remote SDP is that it has an o=- line, whereas the native engine
      // parses the whole description and rejects a malformed one.
      if (attribute(sdp.description, "o=- ") == null) {
        post(() -> sdpObserver.onSetFailure("Not a session description"));
        return;
      }
      remoteDescription = sdp;
      int index = 0;
      for (String line : sdp.description.split("\r\n")) {
        if (!line.startsWith("m=")) continue;
        MediaStreamTrack.MediaType type = line.startsWith("m=video")
            ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        if (index >= transceivers.size()) {
          RtpTransceiver transceiver = new RtpTransceiver(type, String.valueOf(index),
              new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, new ArrayList<>()));
          transceivers.add(transceiver);
          added.add(transceiver);
        }
        index++;
      }
    }
    post(() -> {
      sdpObserver.onSetSuccess();
      for (RtpTransceiver transceiver : added) observer.onTrack(transceiver);
    });
    connectIfNegotiated();
  }

  public SessionDescription getLocalDescription() {
    return localDescription;
  }

  public SessionDescription getRemoteDescription() {
    return remoteDescription;
  }

  public boolean addIceCandidate(IceCandidate candidate) {
    // Candidates are kept unparsed and always accepted, while the native call can reject one and
    // return false.
    remoteCandidates.add(candidate);
    return true;
  }

  public boolean removeIceCandidates(IceCandidate[] candidates) {
    return remoteCandidates.removeAll(Arrays.asList(candidates));
  }

  public synchronized boolean setConfiguration(RTCConfiguration configuration) {
    // The configuration is kept but nothing here reads it, so ICE servers and policies have no
    // effect, and this always returns true where the native call can refuse a change and return
    // false.
    this.configuration = configuration;
    return true;
  }

  /** Tells this peer connection that ICE went to [state], as the network would. */
  public void simulateIceConnectionChange(IceConnectionState state) {
    synchronized (this) {
      iceState = state;
      if (state == IceConnectionState.CONNECTED) connectedAtMs = System.currentTimeMillis();
    }
    runAudio(state == IceConnectionState.CONNECTED || state == IceConnectionState.COMPLETED);
    post(() -> {
      observer.onIceConnectionChange(state);
      observer.onConnectionChange(toPeerConnectionState(state));
    });
  }

  /** The peer connection in this process that gave [sessionDescription], if any. */
  public static PeerConnection describedBy(SessionDescription sessionDescription) {
    // Neither this nor simulateIceConnectionChange exists in org.webrtc; the lookup finds only
    // peer connections not yet disposed.
    String session = sessionDescription == null ? null : attribute(sessionDescription.description, "o=- ");
    return session == null ? null : SESSIONS.get(session.split(" ")[0]);
  }

  private static PeerConnectionState toPeerConnectionState(IceConnectionState state) {
    switch (state) {
      case CHECKING: return PeerConnectionState.CONNECTING;
      case CONNECTED:
      case COMPLETED: return PeerConnectionState.CONNECTED;
      case DISCONNECTED: return PeerConnectionState.DISCONNECTED;
      case FAILED: return PeerConnectionState.FAILED;
      case CLOSED: return PeerConnectionState.CLOSED;
      default: return PeerConnectionState.NEW;
    }
  }

  private void connectIfNegotiated() {
    PeerConnection peer;
    synchronized (this) {
      // Connecting ignores exchanged candidates and ICE servers, which the native engine needs,
      // and onSignalingChange is never fired here or anywhere else in this class.
      if (disposed || localDescription == null || remoteDescription == null) return;
      String local = attribute(localDescription.description, "a=ice-ufrag:");
      String remote = attribute(remoteDescription.description, "a=ice-ufrag:");
      // Once connected, only new credentials on both sides (an ICE restart) connect again.
      if (connectedLocalUfrag != null && (local.equals(connectedLocalUfrag) || remote.equals(connectedRemoteUfrag))) return;
      connectedLocalUfrag = local;
      connectedRemoteUfrag = remote;
      iceState = IceConnectionState.CONNECTED;
      connectedAtMs = System.currentTimeMillis();
      peer = describedBy(remoteDescription);
    }
    runAudio(true);
    if (peer != null) {
      for (RtpTransceiver transceiver : transceivers) {
        RtpTransceiver remote = peer.transceiver(transceiver.getMid());
        if (remote != null) transceiver.getSender().sendTo(remote.getReceiver().track());
      }
    }
    post(() -> {
      observer.onIceConnectionChange(IceConnectionState.CHECKING);
      observer.onConnectionChange(PeerConnectionState.CONNECTING);
      observer.onIceConnectionChange(IceConnectionState.CONNECTED);
      observer.onConnectionChange(PeerConnectionState.CONNECTED);
    });
  }

  private void runAudio(boolean running) {
    if (!(audioDeviceModule instanceof JavaAudioDeviceModule)) return;
    JavaAudioDeviceModule audio = (JavaAudioDeviceModule) audioDeviceModule;
    boolean carriesAudio = false;
    for (RtpTransceiver transceiver : transceivers) {
      carriesAudio |= transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
    }
    if (running && carriesAudio) {
      audio.startSamples();
    } else {
      audio.stopSamples();
    }
  }

  private RtpTransceiver transceiver(String mid) {
    for (RtpTransceiver transceiver : transceivers) {
      if (transceiver.getMid().equals(mid)) return transceiver;
    }
    return null;
  }

  private synchronized String describe() {
    // This SDP is far smaller than a native one: it has no fingerprint, no ICE password and no
    // candidates, and each media kind gets a fixed codec list.
    StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(sessionId).append(' ').append(++version)
        .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=ice-ufrag:").append(iceUfrag).append("\r\n");
    for (RtpTransceiver transceiver : transceivers) {
      boolean video = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
      sdp.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n")
          .append("a=mid:").append(transceiver.getMid()).append("\r\n")
          .append(video ? "a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:100 H264/90000\r\n"
              : "a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n")
          .append("a=").append(transceiver.getDirection().name().toLowerCase().replace("_", "")).append("\r\n");
    }
    return sdp.toString();
  }

  private static String attribute(String sdp, String prefix) {
    for (String line : sdp.split("\r\n")) {
      if (line.startsWith(prefix)) return line.substring(prefix.length());
    }
    return null;
  }

  /** Stats as the native engine names them: RTP streams per kind, and the selected candidate. */
  public void getStats(RTCStatsCollectorCallback callback) {
    // The numbers are made up: one packet per 20 ms while the ICE state is CONNECTED (COMPLETED
    // counts as none), at 160 bytes each, so 1 s connected gives 50 packets and 8000 bytes;
    // jitter, round-trip time and the wifi network type are fixed.
    long nowUs = System.currentTimeMillis() * 1000;
    long packets;
    synchronized (this) {
      packets = iceState == IceConnectionState.CONNECTED ? (System.currentTimeMillis() - connectedAtMs) / 20 : 0;
    }
    Map<String, RTCStats> stats = new HashMap<>();
    for (RtpTransceiver transceiver : transceivers) {
      String kind = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "Video" : "Audio";
      String lower = kind.toLowerCase();
      put(stats, nowUs, "inbound-rtp", "RTCInboundRTP" + kind + "Stream_" + transceiver.getMid(), "kind", lower,
          "packetsReceived", packets, "packetsLost", 0, "bytesReceived", BigInteger.valueOf(packets * 160),
          "jitter", 0.004, "codecId", "RTCCodec_" + lower);
      put(stats, nowUs, "outbound-rtp", "RTCOutboundRTP" + kind + "Stream_" + transceiver.getMid(), "kind", lower,
          "packetsSent", packets, "bytesSent", BigInteger.valueOf(packets * 160),
          "retransmittedPacketsSent", BigInteger.ZERO);
      put(stats, nowUs, "remote-inbound-rtp", "RTCRemoteInboundRtp" + kind + "Stream_" + transceiver.getMid(),
          "kind", lower, "roundTripTime", 0.002, "packetsLost", 0, "jitter", 0.004);
      put(stats, nowUs, "codec", "RTCCodec_" + lower, "mimeType", "Video".equals(kind) ? "video/VP8" : "audio/opus");
    }
    put(stats, nowUs, "transport", "RTCTransport_0_1", "selectedCandidatePairId", "RTCIceCandidatePair_1");
    put(stats, nowUs, "candidate-pair", "RTCIceCandidatePair_1", "localCandidateId", "RTCIceCandidate_1",
        "currentRoundTripTime", 0.002);
    put(stats, nowUs, "local-candidate", "RTCIceCandidate_1", "networkType", "wifi", "ip", "127.0.0.1",
        "port", 40000 + Math.floorMod(sessionId.hashCode(), 20000), "protocol", "udp", "candidateType", "host");
    RTCStatsReport report = new RTCStatsReport(nowUs, stats);
    post(() -> callback.onStatsDelivered(report));
  }

  private static void put(Map<String, RTCStats> stats, long timestampUs, String type, String id, Object... members) {
    Map<String, Object> values = new HashMap<>();
    for (int i = 0; i < members.length; i += 2) values.put((String) members[i], members[i + 1]);
    stats.put(id, new RTCStats(timestampUs, type, id, values));
  }

  public void dispose() {
    synchronized (this) {
      disposed = true;
      iceState = IceConnectionState.CLOSED;
    }
    SESSIONS.remove(sessionId);
    runAudio(false);
    for (RtpTransceiver transceiver : transceivers) transceiver.getSender().sendTo(null);
    callbacks.shutdown();
  }
}
