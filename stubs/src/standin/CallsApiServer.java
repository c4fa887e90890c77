// Stand-in for the calls backend (a server that can't be had here), on loopback: REST and a
// WebSocket. It signs users in with the access tokens it issued, keeps their push tokens, relays
// direct-call commands between the signed-in users' devices with acknowledgements, and keeps each
// call's custom items and, once it ends, its log. A user who is not connected gets the pushes the
// backend would send by FCM, kept per push token; a call's commands that a device missed while
// disconnected are given to it when it asks for its calls' missed signals. It keeps group rooms
// too: their participants, custom items and media endpoints, answering each endpoint's offer as
// the media server would and telling the participants what the others do. Bad input gets the
// backend's error body.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CallsApiServer extends Dispatcher implements Closeable {
  private static final Map<String, String> END_RESULTS = Map.of(
      "cancel", "canceled", "decline", "declined", "end", "completed", "no_answer", "no_answer",
      "timeout", "timed_out", "connection_lost", "connection_lost", "unknown_end", "unknown");

  /** A signed-in device: its user and, while connected, its socket. */
  private static final class Client {
    final String id;
    final String userId;
    volatile WebSocket socket;

    Client(String id, String userId) {
      this.id = id;
      this.userId = userId;
    }
  }

  /** A direct call between two users: who takes part from which device, and how it ended. */
  private static final class Call {
    final String id = UUID.randomUUID().toString();
    final String callerId;
    final String calleeId;
    final boolean isVideoCall;
    final String callerClientId;
    volatile String calleeClientId;
    final Map<String, String> customItems = new ConcurrentHashMap<>();
    final Set<String> holdedBy = Collections.synchronizedSet(new LinkedHashSet<>());
    volatile long affectedAt;
    volatile long startedAt;
    volatile long endedAt;
    volatile String endResult;
    volatile String endedBy;
    /** Commands relayed to a device (by client id) while it was not connected. */
    final Map<String, List<JsonObject>> missed = new ConcurrentHashMap<>();
    /** The callee's devices (by client id) that the dial reached. */
    final Set<String> reached = ConcurrentHashMap.newKeySet();

    Call(String callerId, String calleeId, boolean isVideoCall, String callerClientId) {
      this.callerId = callerId;
      this.calleeId = calleeId;
      this.isVideoCall = isVideoCall;
      this.callerClientId = callerClientId;
    }
  }

  /** A user in a room, from the device they entered with. */
  private static final class Participant {
    final String id = UUID.randomUUID().toString();
    final String userId;
    final String clientId;
    final long enteredAt = System.currentTimeMillis();
    volatile long updatedAt = enteredAt;
    volatile long exitedAt;
    volatile String state = "entered";
    volatile boolean audio;
    volatile boolean video;
    final Map<String, Boolean> sendingEndpoints = new ConcurrentHashMap<>();

    Participant(String userId, String clientId, boolean audio, boolean video) {
      this.userId = userId;
      this.clientId = clientId;
      this.audio = audio;
      this.video = video;
    }
  }

  /** A group room: its participants, present and past, and its custom items. */
  private static final class Room {
    final String id = UUID.randomUUID().toString();
    final long createdAt = System.currentTimeMillis();
    /** Orders rooms created in the same millisecond. */
    final long sequence = System.nanoTime();
    final String createdBy;
    final String type;
    volatile String state = "open";
    volatile String deletedBy = "";
    volatile long updatedAt = System.currentTimeMillis();
    final Map<String, String> customItems = new ConcurrentHashMap<>();
    volatile long affectedAt;
    final List<Participant> participants = new CopyOnWriteArrayList<>();

    Room(String createdBy, String type) {
      this.createdBy = createdBy;
      this.type = type;
    }
  }

  private final MockWebServer server = new MockWebServer();
  private final Map<String, Room> rooms = new ConcurrentHashMap<>();
  private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
  private final Map<String, String> nicknames = new ConcurrentHashMap<>();
  private final Map<String, String> sessions = new ConcurrentHashMap<>();
  private final Map<String, Client> clients = new ConcurrentHashMap<>();
  private final Map<String, Set<String>> pushTokens = new ConcurrentHashMap<>();
  private final Map<String, List<Map<String, String>>> fcmMessages = new ConcurrentHashMap<>();
  private final Map<String, Call> calls = new ConcurrentHashMap<>();
  private final List<Call> endedCalls = new CopyOnWriteArrayList<>();
  private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();

  public CallsApiServer() throws IOException {
    server.setDispatcher(this);
    server.start(InetAddress.getLoopbackAddress(), 0);
  }

  /** The base URL to point the SDK at. */
  public String url() {
    return server.url("/").toString();
  }

  /** Makes [userId] a user of the workspace and gives the access token they sign in with. */
  public String issueAccessToken(String userId, String nickname) {
    nicknames.put(userId, nickname);
    return accessTokens.computeIfAbsent(userId, key -> UUID.randomUUID().toString());
  }

  public Set<String> pushTokens(String userId) {
    return new LinkedHashSet<>(pushTokens.getOrDefault(userId, Collections.emptySet()));
  }

  /** The FCM data messages sent to [pushToken], as the app's messaging service gets them. */
  public List<Map<String, String>> fcmMessages(String pushToken) {
    return new ArrayList<>(fcmMessages.getOrDefault(pushToken, Collections.emptyList()));
  }

  /** The bodies received on a reporting API: "logs", "debug_logs" or "summary". */
  public List<JsonObject> received(String api) {
    return new ArrayList<>(received.getOrDefault(api, Collections.emptyList()));
  }

  /** Keeps a call of the past between two users, ended as [endResult]; gives its id. */
  public String addEndedCall(String callerId, String calleeId, boolean isVideoCall, String endResult, long endedAt) {
    Call call = new Call(callerId, calleeId, isVideoCall, "");
    call.startedAt = endedAt - 60_000;
    call.endedAt = endedAt;
    call.endResult = endResult;
    call.endedBy = callerId;
    calls.put(call.id, call);
    endedCalls.add(call);
    return call.id;
  }

  /** The call's custom items as the server keeps them. */
  public Map<String, String> customItems(String callId) {
    Call call = calls.get(callId);
    return call == null ? Collections.emptyMap() : Map.copyOf(call.customItems);
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    HttpUrl url = request.getRequestUrl();
    String path = url.encodedPath();
    if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) return upgrade(url);
    String body = request.getBody().readUtf8();
    JsonObject json;
    try {
      json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    } catch (RuntimeException e) {
      return error(400, 400100, "Body is not JSON.");
    }
    List<String> segments = url.pathSegments();
    if (path.matches("/v1/users/[^/]+/login") && "POST".equals(request.getMethod())) {
      return login(segments.get(2), json);
    }
    String userId = sessions.get(String.valueOf(request.getHeader("SBCall-Session-Token")));
    if (path.equals("/v1/action/direct_call")) {
      Client client = clients.get(String.valueOf(request.getHeader("SBCall-Client-Id")));
      if (userId == null && request.getHeader("sbcall-short-time-token") == null || client == null) {
        return error(401, 400302, "Not signed in.");
      }
      JsonObject answer = handleCommand(client, json);
      return ok(answer == null ? new JsonObject() : answer);
    }
    if (userId == null) return error(401, 400302, "Not signed in.");
    switch (path) {
      case "/v1/sdk/logs":
        return record("logs", json);
      case "/v1/sdk/debug_logs":
        return record("debug_logs", json);
      case "/v1/direct_calls/missed_signal":
        return missedSignals(userId, String.valueOf(request.getHeader("SBCall-Client-Id")), url.queryParameter("call_ids"));
      default:
        break;
    }
    if (path.matches("/v1/users/[^/]+/push/fcm_voip(/[^/]+)?")) {
      if (!segments.get(2).equals(userId)) return error(403, 400108, "Not this user.");
      return pushToken(userId, request.getMethod(), segments.size() > 5 ? segments.get(5) : null, json);
    }
    if (path.matches("/v1/users/[^/]+/calls") && "GET".equals(request.getMethod())) {
      if (!segments.get(2).equals(userId)) return error(403, 400108, "Not this user.");
      return callLogs(userId, url);
    }
    if (path.matches("/v1/direct_calls/[^/]+/summary")) return record("summary", json);
    if (path.startsWith("/v1/rooms")) {
      return room(userId, String.valueOf(request.getHeader("SBCall-Client-Id")), request.getMethod(), url, json);
    }
    if (path.matches("/v1/direct_calls/[^/]+/custom_items")) {
      Call call = calls.get(segments.get(2));
      if (call == null) return error(400, 400200, "No such call.");
      if (!userId.equals(call.callerId) && !userId.equals(call.calleeId)) return error(403, 400108, "Not a participant.");
      return customItems(call, request.getMethod(), json);
    }
    return error(404, 400400, "No such API: " + path);
  }

  private MockResponse login(String userId, JsonObject json) {
    String issued = accessTokens.get(userId);
    if (issued == null) return error(400, 400201, "No such user.");
    JsonElement token = json.get("access_token");
    if (token == null || !issued.equals(token.getAsString())) return error(401, 400302, "Invalid access token.");
    String sessionToken = UUID.randomUUID().toString();
    sessions.put(sessionToken, userId);
    JsonObject answer = object("session_token", sessionToken);
    answer.add("user", user(userId, null));
    answer.addProperty("stats_interval", 3);
    return ok(answer);
  }

  private MockResponse pushToken(String userId, String method, String token, JsonObject json) {
    Set<String> tokens = pushTokens.computeIfAbsent(userId, key -> Collections.synchronizedSet(new LinkedHashSet<>()));
    switch (method) {
      case "POST":
        if (!json.has("token") || json.get("token").getAsString().isEmpty()) return error(400, 400100, "No token.");
        if (json.has("is_unique") && json.get("is_unique").getAsBoolean()) tokens.clear();
        tokens.add(json.get("token").getAsString());
        return ok(new JsonObject());
      case "DELETE":
        if (token == null) {
          tokens.clear();
        } else if (!tokens.remove(token)) {
          return error(400, 400202, "No such push token.");
        }
        return ok(new JsonObject());
      default:
        return error(405, 400100, "Not allowed.");
    }
  }

  private MockResponse customItems(Call call, String method, JsonObject json) {
    JsonArray changed = new JsonArray();
    if ("PUT".equals(method)) {
      if (!json.has("custom_items")) return error(400, 400100, "No custom items.");
      for (Map.Entry<String, JsonElement> item : json.getAsJsonObject("custom_items").entrySet()) {
        call.customItems.put(item.getKey(), item.getValue().getAsString());
        changed.add(item.getKey());
      }
    } else if ("DELETE".equals(method)) {
      List<String> keys = new ArrayList<>(call.customItems.keySet());
      if (json.has("keys")) {
        keys.clear();
        json.getAsJsonArray("keys").forEach(key -> keys.add(key.getAsString()));
      }
      for (String key : keys) {
        if (call.customItems.remove(key) != null) changed.add(key);
      }
    } else {
      return error(405, 400100, "Not allowed.");
    }
    call.affectedAt = System.currentTimeMillis();
    JsonObject answer = object("custom_items", items(call));
    answer.add("PUT".equals(method) ? "updated_keys" : "deleted_keys", changed);
    answer.addProperty("affected_at", call.affectedAt);
    JsonObject push = answer.deepCopy();
    push.addProperty("call_id", call.id);
    String type = "PUT".equals(method) ? "custom_items_update" : "custom_items_delete";
    for (String userId : List.of(call.callerId, call.calleeId)) sendToUser(userId, null, push("COMM", type, push));
    return ok(answer);
  }

  private MockResponse callLogs(String userId, HttpUrl url) {
    int limit = Integer.parseInt(String.valueOf(url.queryParameter("limit") == null ? "10" : url.queryParameter("limit")));
    String role = url.queryParameter("role");
    String endResults = url.queryParameter("end_result");
    int from = url.queryParameter("next") == null ? 0 : Integer.parseInt(url.queryParameter("next"));
    List<Call> mine = new ArrayList<>();
    for (Call call : endedCalls) {
      boolean isCaller = call.callerId.equals(userId);
      if (!isCaller && !call.calleeId.equals(userId)) continue;
      if (role != null && !role.equals(isCaller ? "caller" : "callee")) continue;
      if (endResults != null && !List.of(endResults.split(",")).contains(call.endResult)) continue;
      mine.add(call);
    }
    mine.sort((a, b) -> Long.compare(b.endedAt, a.endedAt));
    JsonArray page = new JsonArray();
    for (int i = from; i < Math.min(mine.size(), from + limit); i++) page.add(log(mine.get(i), userId));
    JsonObject answer = object("calls", page);
    if (from + limit < mine.size()) answer.addProperty("next", String.valueOf(from + limit));
    return ok(answer);
  }

  private MockResponse room(String userId, String clientId, String method, HttpUrl url, JsonObject json) {
    List<String> segments = url.pathSegments();
    if (segments.size() == 2) {
      if ("POST".equals(method)) {
        Room room = new Room(userId, json.has("type") ? json.get("type").getAsString() : "small_room_for_video");
        if (json.has("custom_items")) {
          json.getAsJsonObject("custom_items").entrySet().forEach(e -> room.customItems.put(e.getKey(), e.getValue().getAsString()));
        }
        rooms.put(room.id, room);
        return ok(object("room", room(room)));
      }
      return roomList(url);
    }
    Room room = rooms.get(segments.get(2));
    if (room == null) return error(400, 1400114, "No such room.");
    if (segments.size() == 3) {
      if ("DELETE".equals(method)) {
        if (!room.createdBy.equals(userId)) return error(403, 1400108, "Only the creator deletes a room.");
        room.state = "deleted";
        room.deletedBy = userId;
        room.updatedAt = System.currentTimeMillis();
        JsonObject deleted = object("deleted_at", room.updatedAt);
        deleted.addProperty("deleted_by", userId);
        roomPush(room, null, "room_deleted", deleted);
        return ok(object("room", room(room)));
      }
      return ok(object("room", room(room)));
    }
    if (segments.get(3).equals("custom_items")) return roomCustomItems(room, method, json);
    if (segments.size() == 4) {
      if (room.state.equals("deleted")) return error(400, 1400126, "The room is deleted.");
      Participant participant = new Participant(userId, clientId,
          json.has("is_audio_on") && json.get("is_audio_on").getAsBoolean(), json.has("is_video_on") && json.get("is_video_on").getAsBoolean());
      room.participants.add(participant);
      roomPush(room, participant, "participant_entered", object("participant", participant(participant)));
      JsonObject entered = object("room", room(room));
      entered.add("me", participant(participant));
      return ok(entered);
    }
    Participant participant = null;
    for (Participant candidate : room.participants) {
      if (candidate.id.equals(segments.get(4)) && candidate.userId.equals(userId)) participant = candidate;
    }
    if (participant == null || participant.exitedAt != 0) return error(400, 1400121, "Not in the room.");
    if (room.state.equals("deleted")) return error(400, 1400126, "The room is deleted.");
    String action = segments.size() > 5 ? segments.get(5) : "";
    switch (action) {
      case "":
        participant.state = "exited";
        participant.exitedAt = System.currentTimeMillis();
        roomPush(room, participant, "participant_exited", object("participant", participant(participant)));
        return ok(new JsonObject());
      case "alive":
        return ok(new JsonObject());
      case "audio":
      case "video": {
        boolean on = json.get("on").getAsBoolean();
        if (action.equals("audio")) participant.audio = on; else participant.video = on;
        participant.updatedAt = System.currentTimeMillis();
        JsonObject changed = object("participant", participant(participant));
        changed.addProperty("on", on);
        roomPush(room, participant, "participant_" + action + "_status_changed", changed);
        return ok(object("me", participant(participant)));
      }
      case "endpoints":
        return endpoint(room, participant, method, segments, json);
      default:
        return error(404, 400400, "No such API: " + url.encodedPath());
    }
  }

  /** Answers an endpoint's offer; tells the room once a sending endpoint is connected. */
  private MockResponse endpoint(Room room, Participant participant, String method, List<String> segments, JsonObject json) {
    if (segments.size() == 6 && "POST".equals(method)) {
      String endpointId = UUID.randomUUID().toString();
      String audio = json.has("audio_attr") ? json.get("audio_attr").getAsString() : "inactive";
      String video = json.has("video_attr") ? json.get("video_attr").getAsString() : "inactive";
      participant.sendingEndpoints.put(endpointId, audio.startsWith("send") || video.startsWith("send"));
      return ok(answer(endpointId, json));
    }
    String endpointId = segments.get(6);
    if (!participant.sendingEndpoints.containsKey(endpointId)) return error(400, 1400130, "No such endpoint.");
    String step = segments.size() > 7 ? segments.get(7) : "";
    if (step.isEmpty() && "PUT".equals(method)) return ok(answer(endpointId, json));
    if (step.isEmpty() && "DELETE".equals(method)) {
      participant.sendingEndpoints.remove(endpointId);
      return ok(new JsonObject());
    }
    if (step.equals("connected")) {
      if (participant.sendingEndpoints.get(endpointId) && !participant.state.equals("connected")) {
        participant.state = "connected";
        participant.updatedAt = System.currentTimeMillis();
        roomPush(room, participant, "participant_connected", object("participant", participant(participant)));
        Client client = clients.get(participant.clientId);
        for (Participant other : room.participants) {
          if (other != participant && other.state.equals("connected") && client != null) {
            send(client, roomMessage(room, "participant_connected", object("participant", participant(other))));
          }
        }
      }
      return ok(new JsonObject());
    }
    if (step.equals("attach")) {
      String to = json.has("attach_to") ? json.get("attach_to").getAsString() : "";
      for (Participant other : room.participants) {
        if (other.id.equals(to) && other.state.equals("connected")) return ok(new JsonObject());
      }
      return error(400, 1400131, "No stream to attach to.");
    }
    return error(404, 400400, "No such endpoint API.");
  }

  /** The media server's answer to an offer: the same media, in the opposite direction. */
  private static JsonObject answer(String endpointId, JsonObject offer) {
    StringBuilder sdp = new StringBuilder();
    // Only the origin line, the ICE ufrag and the send/receive direction change here. The offer's
    // other lines, such as its ICE password, fingerprint and candidates, come back as they were,
    // where a real media server would give its own.
    for (String line : offer.get("sdp").getAsString().split("\r\n")) {
      if (line.startsWith("o=")) line = "o=- " + Math.abs(UUID.randomUUID().getMostSignificantBits()) + " 1 IN IP4 127.0.0.1";
      else if (line.startsWith("a=ice-ufrag:")) line = "a=ice-ufrag:" + UUID.randomUUID().toString().substring(0, 8);
      else if (line.equals("a=sendonly")) line = "a=recvonly";
      else if (line.equals("a=recvonly")) line = "a=sendonly";
      sdp.append(line).append("\r\n");
    }
    JsonObject answer = object("endpoint_id", endpointId);
    answer.addProperty("sdp", sdp.toString());
    return answer;
  }

  private MockResponse roomCustomItems(Room room, String method, JsonObject json) {
    JsonArray changed = new JsonArray();
    String type = null;
    if ("PUT".equals(method)) {
      for (Map.Entry<String, JsonElement> item : json.getAsJsonObject("custom_items").entrySet()) {
        room.customItems.put(item.getKey(), item.getValue().getAsString());
        changed.add(item.getKey());
      }
      type = "custom_items_update";
    } else if ("DELETE".equals(method)) {
      List<String> keys = new ArrayList<>(room.customItems.keySet());
      if (json.has("keys")) {
        keys.clear();
        json.getAsJsonArray("keys").forEach(key -> keys.add(key.getAsString()));
      }
      for (String key : keys) {
        if (room.customItems.remove(key) != null) changed.add(key);
      }
      type = "custom_items_delete";
    }
    if (type != null) room.affectedAt = System.currentTimeMillis();
    JsonObject answer = object("custom_items", roomItems(room));
    answer.addProperty("affected_at", room.affectedAt);
    if (type != null) {
      answer.add(type.endsWith("update") ? "updated_keys" : "deleted_keys", changed);
      roomPush(room, null, type, answer.deepCopy());
    }
    return ok(answer);
  }

  private MockResponse roomList(HttpUrl url) {
    int limit = url.queryParameter("limit") == null ? 10 : Integer.parseInt(url.queryParameter("limit"));
    int from = url.queryParameter("next") == null ? 0 : Integer.parseInt(url.queryParameter("next"));
    String type = url.queryParameter("type");
    String state = url.queryParameter("state");
    String ids = url.queryParameter("room_ids");
    String creators = url.queryParameter("created_by_user_ids");
    long createdFrom = longParameter(url, "created_at_start_date", Long.MIN_VALUE);
    long createdBefore = longParameter(url, "created_at_end_date", Long.MAX_VALUE);
    long fewestParticipants = longParameter(url, "current_participant_range_gte", Long.MIN_VALUE);
    long mostParticipants = longParameter(url, "current_participant_range_lte", Long.MAX_VALUE);
    List<Room> matching = new ArrayList<>();
    for (Room room : rooms.values()) {
      if (type != null && !type.equals("all") && !type.equals(room.type)) continue;
      if (state != null && !state.equals(room.state)) continue;
      if (ids != null && !List.of(ids.split(",")).contains(room.id)) continue;
      if (creators != null && !List.of(creators.split(",")).contains(room.createdBy)) continue;
      if (room.createdAt < createdFrom || room.createdAt >= createdBefore) continue;
      long present = room.participants.stream().filter(participant -> participant.exitedAt == 0).count();
      if (present < fewestParticipants || present > mostParticipants) continue;
      matching.add(room);
    }
    matching.sort((a, b) -> a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt) : Long.compare(b.sequence, a.sequence));
    JsonArray page = new JsonArray();
    for (int i = from; i < Math.min(matching.size(), from + limit); i++) page.add(room(matching.get(i)));
    JsonObject answer = object("rooms", page);
    if (from + limit < matching.size()) answer.addProperty("next", String.valueOf(from + limit));
    return ok(answer);
  }

  private static long longParameter(HttpUrl url, String name, long absent) {
    String value = url.queryParameter(name);
    return value == null ? absent : Long.parseLong(value);
  }

  /** Tells the room's present participants, but [actor], what happened. */
  private void roomPush(Room room, Participant actor, String type, JsonObject payload) {
    JsonObject message = roomMessage(room, type, payload);
    for (Participant participant : room.participants) {
      if (participant == actor || participant.exitedAt != 0) continue;
      Client client = clients.get(participant.clientId);
      if (client != null) send(client, message);
    }
  }

  private JsonObject roomMessage(Room room, String type, JsonObject payload) {
    JsonObject message = object("version", 1);
    message.addProperty("message_id", UUID.randomUUID().toString());
    message.addProperty("call_type", "room");
    message.addProperty("type", type);
    JsonObject body = payload.deepCopy();
    body.addProperty("room_id", room.id);
    message.add("payload", body);
    return message;
  }

  private JsonObject room(Room room) {
    JsonObject object = object("room_id", room.id);
    object.addProperty("created_at", room.createdAt);
    object.addProperty("updated_at", room.updatedAt);
    object.addProperty("created_by", room.createdBy);
    object.addProperty("deleted_by", room.deletedBy);
    object.addProperty("state", room.state);
    object.addProperty("room_type", room.type);
    JsonArray present = new JsonArray();
    for (Participant participant : room.participants) {
      if (participant.exitedAt == 0) present.add(participant(participant));
    }
    object.add("current_participants", present);
    object.add("custom_items", roomItems(room));
    return object;
  }

  private JsonObject participant(Participant participant) {
    JsonObject object = object("participant_id", participant.id);
    object.addProperty("entered_at", participant.enteredAt);
    object.addProperty("updated_at", participant.updatedAt);
    if (participant.exitedAt != 0) {
      object.addProperty("exit_at", participant.exitedAt);
      object.addProperty("duration", participant.exitedAt - participant.enteredAt);
    }
    object.addProperty("client_id", participant.clientId);
    object.addProperty("state", participant.state);
    object.add("user", user(participant.userId, null));
    object.addProperty("is_audio_on", participant.audio);
    object.addProperty("is_video_on", participant.video);
    return object;
  }

  private JsonObject roomItems(Room room) {
    JsonObject items = new JsonObject();
    room.customItems.forEach(items::addProperty);
    return items;
  }

  private MockResponse upgrade(HttpUrl url) {
    String userId = sessions.get(String.valueOf(url.queryParameter("sbcall_session_token")));
    String clientId = url.queryParameter("sbcall_client_id");
    if (userId == null || clientId == null) return error(401, 400302, "Not signed in.");
    Client client = clients.computeIfAbsent(clientId, id -> new Client(id, userId));
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        client.socket = webSocket;
        webSocket.send(object("type", "login").toString());
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        JsonObject answer;
        try {
          answer = handleCommand(client, JsonParser.parseString(text).getAsJsonObject());
        } catch (RuntimeException e) {
          answer = object("error", true);
          answer.addProperty("code", 400100);
          answer.addProperty("message", "Bad frame: " + e.getMessage());
        }
        if (answer != null) webSocket.send(answer.toString());
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        if (client.socket == webSocket) client.socket = null;
        webSocket.close(code, null);
      }

      @Override
      public void onClosed(WebSocket webSocket, int code, String reason) {
        if (client.socket == webSocket) client.socket = null;
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (client.socket == webSocket) client.socket = null;
      }
    });
  }

  /** Handles a call command from [client]; gives its acknowledgement or error, or null. */
  private JsonObject handleCommand(Client client, JsonObject frame) {
    String requestId = frame.has("request_id") ? frame.get("request_id").getAsString() : "";
    String cmd = frame.get("cmd").getAsString();
    String type = frame.get("type").getAsString();
    JsonObject payload = frame.has("payload") ? frame.getAsJsonObject("payload") : new JsonObject();
    if (type.equals("dial")) return dial(client, requestId, payload);
    Call call = payload.has("call_id") ? calls.get(payload.get("call_id").getAsString()) : null;
    if (call == null || !client.userId.equals(call.callerId) && !client.userId.equals(call.calleeId)) {
      return failure(requestId, 400200, "No such call.");
    }
    String other = client.userId.equals(call.callerId) ? call.calleeId : call.callerId;
    String otherClient = client.userId.equals(call.callerId) ? call.calleeClientId : call.callerClientId;
    switch (cmd + "/" + type) {
      case "CALL/accept": {
        if (call.endResult != null) return failure(requestId, 400203, "The call has ended.");
        call.calleeClientId = client.id;
        call.startedAt = System.currentTimeMillis();
        JsonObject accepted = payload.deepCopy();
        accepted.add("turn_credential", turnCredential());
        sendToUser(call.callerId, null, push("CALL", "accept", accepted));
        for (Client sibling : clients.values()) {
          if (sibling.userId.equals(client.userId) && !sibling.id.equals(client.id)) {
            send(sibling, push("CALL", "other_device_accepted", object("call_id", call.id)));
          }
        }
        return ack(requestId, "CALL", "accept_ack", object("call_id", call.id));
      }
      case "CALL/dial_rcv":
        sendToUser(call.callerId, call.callerClientId, push("CALL", "dial_rcv", object("call_id", call.id)));
        return null;
      case "CALL/hold": {
        boolean onHold = payload.get("is_on_hold").getAsBoolean();
        if (onHold) call.holdedBy.add(client.userId); else call.holdedBy.remove(client.userId);
        JsonObject hold = object("call_id", call.id);
        hold.add("holded_by", strings(call.holdedBy));
        hold.addProperty("is_relayed", false);
        JsonObject peer = hold.deepCopy();
        peer.addProperty("is_peer_on_hold", onHold);
        sendToUser(other, otherClient, push("CALL", "hold", peer));
        return ack(requestId, "CALL", "hold_ack", hold);
      }
      case "SGNL/alive":
      case "SGNL/connected":
        return null;
      default:
        break;
    }
    if (cmd.equals("CALL") && END_RESULTS.containsKey(type)) {
      if (call.endResult == null) {
        call.endResult = END_RESULTS.get(type);
        call.endedBy = client.userId;
        call.endedAt = System.currentTimeMillis();
        endedCalls.add(call);
      }
      JsonObject ended = object("call_id", call.id);
      ended.add("ended_call", log(call, other));
      sendToUser(other, otherClient, push("CALL", type, ended));
      if (type.equals("decline")) {
        for (Client sibling : clients.values()) {
          if (sibling.userId.equals(client.userId) && !sibling.id.equals(client.id)) {
            send(sibling, ack("", "CALL", "decline_ack", withLog(call, client.userId)));
          }
        }
      }
      return ack(requestId, "CALL", type + "_ack", withLog(call, client.userId));
    }
    if (cmd.equals("SGNL") || cmd.equals("COMM")) {
      sendToUser(other, otherClient, push(cmd, type, payload));
      return null;
    }
    return failure(requestId, 400100, "Unknown command " + cmd + "/" + type);
  }

  private JsonObject dial(Client client, String requestId, JsonObject payload) {
    String calleeId = payload.has("callee_id") ? payload.get("callee_id").getAsString() : "";
    if (!accessTokens.containsKey(calleeId)) return failure(requestId, 400201, "No such user: " + calleeId);
    if (calleeId.equals(client.userId)) return failure(requestId, 400100, "Can't dial yourself.");
    boolean isVideoCall = payload.has("is_video_call") && payload.get("is_video_call").getAsBoolean();
    Call call = new Call(client.userId, calleeId, isVideoCall, client.id);
    if (payload.has("custom_items")) {
      payload.getAsJsonObject("custom_items").entrySet().forEach(e -> call.customItems.put(e.getKey(), e.getValue().getAsString()));
    }
    calls.put(call.id, call);
    JsonObject dialed = object("call_id", call.id);
    dialed.add("caller", user(call.callerId, "caller"));
    dialed.add("callee", user(call.calleeId, "callee"));
    dialed.addProperty("is_video_call", isVideoCall);
    dialed.add("custom_items", items(call));
    JsonObject ringing = dialed.deepCopy();
    ringing.add("constraints", payload.has("constraints") ? payload.get("constraints") : new JsonObject());
    ringing.add("capabilities", payload.has("capabilities") ? payload.get("capabilities") : new JsonArray());
    ringing.add("turn_credential", turnCredential());
    ringing.addProperty("short_lived_token", UUID.randomUUID().toString());
    call.reached.addAll(sendToUser(calleeId, null, push("CALL", "dial", ringing)));
    return ack(requestId, "CALL", "dial_ack", dialed);
  }

  /**
   * Sends to [clientId] of the user if given and connected, else to all their devices, and gives
   * the devices that got it; a command that [clientId], or without it a device of the user that
   * the call's dial reached, did not get is kept as missed for its call.
   */
  private Set<String> sendToUser(String userId, String clientId, JsonObject push) {
    Client target = clientId == null ? null : clients.get(clientId);
    if (target != null && send(target, push)) return Set.of(clientId);
    Set<String> delivered = new HashSet<>();
    for (Client client : clients.values()) {
      if (client.userId.equals(userId) && send(client, push)) delivered.add(client.id);
    }
    JsonObject payload = push.getAsJsonObject("payload");
    Call call = payload.has("call_id") ? calls.get(payload.get("call_id").getAsString()) : null;
    if (call != null) {
      Set<String> meant = clientId != null ? Set.of(clientId) : userId.equals(call.calleeId) ? call.reached : Set.of();
      for (String id : meant) {
        if (!delivered.contains(id)) call.missed.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(push);
      }
    }
    if (!delivered.isEmpty()) return delivered;
    JsonObject command = push.deepCopy();
    command.add("delivery_info", object("type", "push"));
    JsonObject data = object("command", command);
    data.addProperty("client_id", "");
    data.addProperty("receiver_type", "user");
    for (String token : pushTokens(userId)) {
      fcmMessages.computeIfAbsent(token, key -> new CopyOnWriteArrayList<>()).add(Map.of("sendbird_call", data.toString()));
    }
    return delivered;
  }

  /** The commands of the user's [callIds] that the device [clientId] missed, each given once. */
  private MockResponse missedSignals(String userId, String clientId, String callIds) {
    JsonArray lists = new JsonArray();
    for (String callId : callIds == null ? new String[0] : callIds.split(",")) {
      Call call = calls.get(callId);
      if (call == null || !userId.equals(call.callerId) && !userId.equals(call.calleeId)) continue;
      List<JsonObject> commands = call.missed.remove(clientId);
      JsonObject list = object("call_id", call.id);
      list.addProperty("caller_client_id", call.callerClientId);
      list.addProperty("callee_client_id", call.calleeClientId);
      list.addProperty("user_role", userId.equals(call.callerId) ? "caller" : "callee");
      JsonArray sequence = new JsonArray();
      if (commands != null) commands.forEach(sequence::add);
      list.add("signal_seq", sequence);
      lists.add(list);
    }
    return ok(object("call_signal", lists));
  }

  /** Whether a device of the user has its WebSocket open. */
  public boolean isConnected(String userId) {
    for (Client client : clients.values()) {
      if (client.userId.equals(userId) && client.socket != null) return true;
    }
    return false;
  }

  private boolean send(Client client, JsonObject push) {
    WebSocket socket = client.socket;
    return socket != null && socket.send(push.toString());
  }

  private JsonObject push(String cmd, String type, JsonObject payload) {
    JsonObject push = object("cmd", cmd);
    push.addProperty("type", type);
    push.addProperty("message_id", UUID.randomUUID().toString());
    push.addProperty("sequence_number", -1);
    push.add("delivery_info", object("type", "websocket"));
    push.add("payload", payload);
    return push;
  }

  private JsonObject ack(String requestId, String cmd, String type, JsonObject payload) {
    JsonObject ack = push(cmd, type, payload);
    ack.addProperty("request_id", requestId);
    return ack;
  }

  private JsonObject failure(String requestId, int code, String message) {
    JsonObject error = object("error", true);
    error.addProperty("request_id", requestId);
    error.addProperty("code", code);
    error.addProperty("message", message);
    return error;
  }

  private JsonObject withLog(Call call, String userId) {
    JsonObject payload = object("call_id", call.id);
    payload.add("ended_call", log(call, userId));
    return payload;
  }

  private JsonObject log(Call call, String userId) {
    JsonObject log = object("call_id", call.id);
    log.addProperty("started_at", call.startedAt);
    log.addProperty("ended_at", call.endedAt);
    log.addProperty("duration", call.startedAt == 0 ? 0 : call.endedAt - call.startedAt);
    log.addProperty("user_role", userId.equals(call.callerId) ? "caller" : "callee");
    log.addProperty("ended_by", call.endedBy);
    JsonArray participants = new JsonArray();
    participants.add(user(call.callerId, "caller"));
    participants.add(user(call.calleeId, "callee"));
    log.add("participants", participants);
    log.addProperty("end_result", call.endResult);
    log.addProperty("is_video_call", call.isVideoCall);
    log.add("custom_items", items(call));
    return log;
  }

  private JsonObject user(String userId, String role) {
    JsonObject user = object("user_id", userId);
    user.addProperty("nickname", nicknames.getOrDefault(userId, userId));
    user.addProperty("profile_url", "");
    user.add("metadata", new JsonObject());
    user.addProperty("is_active", true);
    if (role != null) user.addProperty("role", role);
    return user;
  }

  private JsonObject items(Call call) {
    JsonObject items = new JsonObject();
    call.customItems.forEach(items::addProperty);
    return items;
  }

  private JsonObject turnCredential() {
    JsonObject credential = new JsonObject();
    JsonArray urls = new JsonArray();
    urls.add("turn:" + server.getHostName() + ":3478");
    credential.add("turn_urls", urls);
    credential.addProperty("username", "calls");
    credential.addProperty("password", "calls");
    credential.addProperty("transport_policy", "all");
    return credential;
  }

  private static JsonArray strings(Set<String> values) {
    JsonArray array = new JsonArray();
    synchronized (values) {
      values.forEach(array::add);
    }
    return array;
  }

  private static JsonObject object(String key, Object value) {
    JsonObject object = new JsonObject();
    if (value instanceof JsonElement) object.add(key, (JsonElement) value);
    else if (value instanceof Boolean) object.addProperty(key, (Boolean) value);
    else if (value instanceof Number) object.addProperty(key, (Number) value);
    else object.addProperty(key, String.valueOf(value));
    return object;
  }

  private MockResponse record(String api, JsonObject body) {
    received.computeIfAbsent(api, key -> new CopyOnWriteArrayList<>()).add(body);
    return ok(new JsonObject());
  }

  private static MockResponse ok(JsonObject body) {
    return new MockResponse().setResponseCode(200).setBody(body.toString());
  }

  private static MockResponse error(int status, int code, String message) {
    JsonObject body = object("error", true);
    body.addProperty("code", code);
    body.addProperty("message", message);
    return new MockResponse().setResponseCode(status).setBody(body.toString());
  }

  @Override
  public void close() throws IOException {
    for (Client client : clients.values()) {
      WebSocket socket = client.socket;
      if (socket != null) socket.close(1001, "Server shut down");
    }
    server.shutdown();
  }
}
