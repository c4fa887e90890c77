// Stand-in for the cards payment API (a server that can't be had here), on loopback. It keeps the
// sessions it opened and the payments made in them: a payment in a known session with a valid
// body succeeds; an unknown session or a bad body gets the API's error body.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves POST /sessions/{id}/payments on a free loopback port through MockWebServer, which hands
 * each request to dispatch. A session must first come from openSession, because dispatch looks the
 * id up in the shared sessions map and appends each accepted payment to that session's list, which
 * payments returns.
 */
public class CardsApiServer extends Dispatcher implements Closeable {
  private final MockWebServer server = new MockWebServer();
  private final Map<String, List<JsonObject>> sessions = new ConcurrentHashMap<>();

  public CardsApiServer() throws IOException {
    server.setDispatcher(this);
    server.start(InetAddress.getLoopbackAddress(), 0);
  }

  public String url() {
    return server.url("/").toString();
  }

  /** Opens a session, as the merchant's backend does, and returns its id. */
  public String openSession() {
    String id = "cs_" + UUID.randomUUID();
    sessions.put(id, new CopyOnWriteArrayList<>());
    return id;
  }

  public List<JsonObject> payments(String sessionId) {
    return sessions.get(sessionId);
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    String[] path = request.getRequestUrl().pathSegments().toArray(new String[0]);
    if (!"POST".equals(request.getMethod()) || path.length != 3 || !path[0].equals("sessions")
        || !path[2].equals("payments")) {
      return error(404, "NOT_FOUND", "No route " + request.getPath(), null);
    }
    List<JsonObject> payments = sessions.get(path[1]);
    if (payments == null) {
      return error(404, "SESSION_NOT_FOUND", "Session " + path[1] + " was not found", null);
    }
    JsonObject body;
    try {
      body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    } catch (RuntimeException e) {
      return error(400, "API_VALIDATION_ERROR", "Body is not a JSON object", null);
    }
    JsonArray errors = new JsonArray();
    JsonElement amount = body.get("amount");
    if (amount == null || !amount.isJsonPrimitive() || amount.getAsDouble() <= 0) {
      errors.add(fieldError("amount", "must be a positive number"));
    }
    for (String field : new String[] {"currency", "card_token"}) {
      JsonElement value = body.get(field);
      if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
        errors.add(fieldError(field, "is required"));
      }
    }
    if (errors.size() > 0) {
      return error(400, "API_VALIDATION_ERROR", "Invalid request", errors);
    }
    JsonObject payment = new JsonObject();
    payment.addProperty("id", "py_" + UUID.randomUUID());
    payment.addProperty("session_id", path[1]);
    payment.add("amount", amount);
    payment.add("currency", body.get("currency"));
    payment.addProperty("status", "SUCCEEDED");
    payments.add(payment);
    return new MockResponse().setResponseCode(200).setBody(payment.toString());
  }

  private static JsonObject fieldError(String field, String message) {
    JsonObject error = new JsonObject();
    error.addProperty("field", field);
    error.addProperty("message", message);
    return error;
  }

  private static MockResponse error(int code, String errorCode, String message, JsonArray errors) {
    JsonObject body = new JsonObject();
    body.addProperty("error_code", errorCode);
    body.addProperty("message", message);
    if (errors != null) {
      body.add("errors", errors);
    }
    return new MockResponse().setResponseCode(code).setBody(body.toString());
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }
}
