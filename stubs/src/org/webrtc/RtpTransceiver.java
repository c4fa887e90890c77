// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a sender, given the init's stream ids, with a receiver whose track, video or audio by
 * media type, has a null id; setDirection just stores the value and returns true.
 */
public class RtpTransceiver {
  public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

  public static final class RtpTransceiverInit {
    private final RtpTransceiverDirection direction;
    private final List<String> streamIds;

    public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
      this.direction = direction;
      this.streamIds = new ArrayList<>(streamIds);
    }
  }

  private final MediaStreamTrack.MediaType mediaType;
  private final String mid;
  private final RtpSender sender = new RtpSender();
  private final RtpReceiver receiver;
  private volatile RtpTransceiverDirection direction;

  RtpTransceiver(MediaStreamTrack.MediaType mediaType, String mid, RtpTransceiverInit init) {
    this.mediaType = mediaType;
    this.mid = mid;
    this.direction = init.direction;
    sender.setStreams(init.streamIds);
    receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
        ? new VideoTrack(null) : new AudioTrack(null));
  }

  public MediaStreamTrack.MediaType getMediaType() {
    return mediaType;
  }

  public String getMid() {
    return mid;
  }

  public RtpSender getSender() {
    return sender;
  }

  public RtpReceiver getReceiver() {
    return receiver;
  }

  public RtpTransceiverDirection getDirection() {
    return direction;
  }

  public boolean setDirection(RtpTransceiverDirection direction) {
    this.direction = direction;
    return true;
  }
}
