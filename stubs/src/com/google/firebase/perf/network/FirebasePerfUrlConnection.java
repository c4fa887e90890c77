// Stand-in for Firebase Performance's URL connection wrapper (the Firebase library is not
// served): it opens the URL's stream as the wrapper does, without recording a network trace.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FirebasePerfUrlConnection {
  private FirebasePerfUrlConnection() {}

  public static InputStream openStream(URL url) throws IOException {
    return url.openStream();
  }
}
