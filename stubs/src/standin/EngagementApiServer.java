// Stand-in for the engagement backend (a server that can't be had here), on loopback. It keeps
// what the SDK sends per workspace (report batches, logs, universal-link clicks, in-app stats and
// test events) and answers from it. In-app campaigns are the ones a test adds: the meta sync lists
// them, and their payloads are served one by one or several at once (up to a limit), or fail with
// the status and body a test sets. A request that
// carries a JWT is accepted only when the token is one this server was told to accept for that
// user; otherwise it answers 401 with the auth error header and body, as the backend does.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
  private final Map<String, JsonObject> inAppMetas = new ConcurrentHashMap<>();
  private final Map<String, JsonObject> inAppPayloads = new ConcurrentHashMap<>();
  private final Map<String, MockResponse> inAppFailures = new ConcurrentHashMap<>();
  private volatile int inAppLimit = Integer.MAX_VALUE;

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

  /** Adds a live in-app campaign: its meta (with "campaign_id") and its payload. */
  public void addInAppCampaign(String metaJson, String payloadJson) {
    JsonObject meta = JsonParser.parseString(metaJson).getAsJsonObject();
    inAppMetas.put(meta.get("campaign_id").getAsString(), meta);
    inAppPayloads.put(meta.get("campaign_id").getAsString(), JsonParser.parseString(payloadJson).getAsJsonObject());
  }

  /** Makes requests for a campaign's payload fail with [status] and [body]. */
  public void failInAppCampaign(String campaignId, int status, String body) {
    inAppFailures.put(campaignId, new MockResponse().setResponseCode(status).setBody(body));
  }

  /** Serves at most [limit] campaigns per campaigns request. */
  public void setInAppLimit(int limit) {
    inAppLimit = limit;
  }

  /** The bodies received on an API ("report", "sdklogs", "click", "inapp-meta", "inapp-stats", ...) for a workspace. */
  public List<JsonObject> received(String api, String appId) {
    return new ArrayList<>(received.getOrDefault(api + "/" + appId, new ArrayList<>()));
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    if (request.getPath().startsWith("/v3/sdk/inapp/")) return dispatchInApp(request);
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

  private MockResponse dispatchInApp(RecordedRequest request) {
    List<String> path = request.getRequestUrl().pathSegments();
    String api = path.get(3);
    String id = path.size() > 4 ? path.get(4) : "";
    String appId = String.valueOf(request.getHeader("MOE-APPKEY"));
    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    received.computeIfAbsent("inapp-" + api + "/" + appId, key -> new CopyOnWriteArrayList<>()).add(body);
    JsonObject answer = new JsonObject();
    switch (api) {
      case "meta": {
        JsonArray campaigns = new JsonArray();
        inAppMetas.values().forEach(campaigns::add);
        answer.add("campaigns", campaigns);
        break;
      }
      case "campaign": {
        MockResponse failure = inAppFailures.get(id);
        if (failure != null) return failure;
        JsonObject payload = inAppPayloads.get(id);
        return payload == null ? new MockResponse().setResponseCode(404) : json(payload);
      }
      case "campaigns": {
        JsonArray campaigns = new JsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement requested : body.getAsJsonArray("campaign_ids")) {
          String campaignId = requested.getAsString();
          MockResponse failure = inAppFailures.get(campaignId);
          if (failure != null) {
            JsonObject error = new JsonObject();
            error.addProperty("campaignId", campaignId);
            error.addProperty("status", Integer.parseInt(failure.getStatus().split(" ")[1]));
            String failureBody = failure.getBody().clone().readUtf8();
            try {
              JsonElement code = JsonParser.parseString(failureBody).getAsJsonObject().get("code");
              if (code != null) error.addProperty("code", code.getAsString());
            } catch (RuntimeException e) {
              // a body that is not JSON carries no code
            }
            errors.add(error);
          } else if (campaigns.size() < inAppLimit && inAppPayloads.containsKey(campaignId)) {
            campaigns.add(inAppPayloads.get(campaignId));
          }
        }
        answer.add("campaigns", campaigns);
        answer.add("error_campaigns", errors);
        answer.addProperty("limit", Math.min(inAppLimit, body.getAsJsonArray("campaign_ids").size()));
        break;
      }
      case "stats":
      case "test-events":
        answer.addProperty("status", "success");
        break;
      default:
        return new MockResponse().setResponseCode(404);
    }
    return json(answer);
  }

  private static MockResponse json(JsonObject body) {
    return new MockResponse().setResponseCode(200).setBody(body.toString());
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }
}
