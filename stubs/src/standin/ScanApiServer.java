// Stand-in for the device-fingerprint scan API (a server that can't be had here), on loopback. It
// takes scan events as the SDK sends them: it checks the Basic auth against the API key it was
// given, decodes the base64 payload and keeps each valid event; bad auth or bad input gets an
// error status.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ScanApiServer extends Dispatcher implements Closeable {
  private static final String[] FIELDS = {
    "id", "session_id", "customer_event_name", "customer_event_id", "platform", "scanned_at"
  };
  private final MockWebServer server = new MockWebServer();
  private final String authorization;
  private final List<JsonObject> events = new ArrayList<>();

  public ScanApiServer(String apiKey) throws IOException {
    authorization = "Basic "
        + Base64.getEncoder().encodeToString((apiKey + ":").getBytes(StandardCharsets.UTF_8));
    server.setDispatcher(this);
    server.start(InetAddress.getLoopbackAddress(), 0);
  }

  public String url() {
    return server.url("/").toString();
  }

  /** The events received, each the decoded payload. */
  public synchronized List<JsonObject> events() {
    return new ArrayList<>(events);
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    if (!"POST".equals(request.getMethod()) || !"/v1/scan-events".equals(request.getPath())) {
      return status(404, "no route");
    }
    if (!authorization.equals(request.getHeader("Authorization"))) {
      return status(401, "bad credentials");
    }
    JsonObject event;
    try {
      JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
      if (!body.has("sdk_version")) {
        return status(400, "sdk_version is required");
      }
      byte[] payload = Base64.getDecoder().decode(body.get("payload").getAsString());
      event = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (RuntimeException e) {
      return status(400, "payload is not base64 JSON");
    }
    for (String field : FIELDS) {
      JsonElement value = event.get(field);
      if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
        return status(400, field + " is required");
      }
    }
    if (!event.has("fingerprint_data") || !event.get("fingerprint_data").isJsonObject()) {
      return status(400, "fingerprint_data must be an object");
    }
    synchronized (this) {
      events.add(event);
    }
    return new MockResponse().setResponseCode(201).setBody("{}");
  }

  private static MockResponse status(int code, String message) {
    JsonObject body = new JsonObject();
    body.addProperty("error", message);
    return new MockResponse().setResponseCode(code).setBody(body.toString());
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }
}
