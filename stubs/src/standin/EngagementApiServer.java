// Stand-in for the engagement backend (a server that can't be had here), on loopback. It keeps
// what the SDK sends per workspace (report batches, logs, universal-link clicks) and answers from
// it. A request that
// carries a JWT is accepted only when the token is one this server was told to accept for that
// user; otherwise it answers 401 with the auth error header and body, as the backend does.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class EngagementApiServer extends Dispatcher implements Closeable {
  private final MockWebServer server = new MockWebServer();
  private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
  private final Map<String, String> acceptedTokens = new ConcurrentHashMap<>();

  public EngagementApiServer() throws IOException {
    server.setDispatcher(this);
    server.start(InetAddress.getLoopbackAddress(), 0);
  }

  /** The base URL to point the SDK at. */
  public String url() {
    return server.url("/").toString();
  }

  /** Accepts [token] as the JWT of [userIdentifier]. */
  public void acceptToken(String userIdentifier, String token) {
    acceptedTokens.put(token, userIdentifier);
  }

  /** The bodies received on an API ("report", "sdklogs" or "click") for a workspace. */
  public List<JsonObject> received(String api, String appId) {
    return new ArrayList<>(received.getOrDefault(api + "/" + appId, new ArrayList<>()));
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    List<String> path = request.getRequestUrl().pathSegments();
    String api = path.size() >= 2 ? path.get(path.size() - 2) : "";
    String appId = path.isEmpty() ? "" : path.get(path.size() - 1);
    if (request.getPath().startsWith("/v1/sdk/track/click")) {
      api = "click";
      appId = String.valueOf(request.getHeader("MOE-APPKEY"));
    }
    if (!"POST".equals(request.getMethod())
        || !(api.equals("report") || api.equals("sdklogs") || api.equals("click"))) {
      return new MockResponse().setResponseCode(404);
    }
    if (!appId.equals(request.getHeader("MOE-APPKEY"))) {
      return new MockResponse().setResponseCode(400).setBody("{\"message\":\"app key does not match\"}");
    }
    String authorization = request.getHeader("Authorization");
    if (authorization != null) {
      String token = authorization.replaceFirst("^Bearer ", "");
      String user = request.getHeader("MOENGAGE-AUTH-IDENTIFIER");
      if (user == null || !user.equals(acceptedTokens.get(token))) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "E_4030");
        error.addProperty("token", token);
        error.addProperty("user_identifier", user == null ? "" : user);
        error.addProperty("message", "Signature does not match");
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new MockResponse().setResponseCode(401).addHeader("MOENGAGE-AUTH-ERROR-CODE", "E_4030")
            .setBody(body.toString());
      }
    }
    JsonObject body;
    try {
      body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    } catch (RuntimeException e) {
      return new MockResponse().setResponseCode(400).setBody("{\"message\":\"body is not JSON\"}");
    }
    received.computeIfAbsent(api + "/" + appId, key -> new CopyOnWriteArrayList<>()).add(body);
    return new MockResponse().setResponseCode(200).setBody("{\"status\":\"success\"}");
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }
}
