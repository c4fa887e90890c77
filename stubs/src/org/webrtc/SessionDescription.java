// Stand-in for WebRTC (org.webrtc), whose native media engine cannot run here: only the members
// the calls SDK uses, doing plain in-process work (see PeerConnection).
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
  public enum Type {
    OFFER, PRANSWER, ANSWER, ROLLBACK;

    public String canonicalForm() {
      return name().toLowerCase(Locale.US);
    }

    public static Type fromCanonicalForm(String canonical) {
      return valueOf(canonical.toUpperCase(Locale.US));
    }
  }

  public final Type type;
  public final String description;

  public SessionDescription(Type type, String description) {
    this.type = type;
    this.description = description;
  }
}
