// Stand-in for the event platform's backend: one-to-one chats over HTTP and the socket.io channel (who is online, typing, new messages).
package backend;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * Chats are the data file's "chats": participants and messages. A user's "blocked" lists whom they
 * blocked; "chatCleared" when they last cleared a chat.
 *
 * The socket.io protocol (same host and port as the API):
 * client to server: "community" and "disconnect_user" with the session (access_token) to go online
 * and offline; "typing" {access_token?, chat_id or target, status "YES"/"NO"}; "isOnline" {target}
 * to ask about a user.
 * server to client: "isOnline" {user_id, target, status "YES"/"NO"} when someone comes or goes (and
 * as the answer to the question); "isTyping" {chat_id, target (who types), status};
 * "sendNewMessageSocketResponse" {response: {chat: {_id}}, chat, _id, sender, info,
 * message_unique_id, localCreatedAt} to the receiver of a message; "sendNewCommentSocketResponse"
 * {response: {event_name "new_question", _id, feedId, comment, user, likes, isLiked}} to everyone.
 */
class ChatApi {
    private static final int PAGE = 100;

    private final BackendState state;
    private final SocketIOServer io;
    private final ObjectMapper mapper = new ObjectMapper();
    /** Socket session to user id, for the sockets that said "community". */
    private final Map<UUID, String> online = new ConcurrentHashMap<>();

    ChatApi(BackendState state, SocketIOServer io) {
        this.state = state;
        this.io = io;
        io.addEventListener("community", Object.class, (client, data, ack) -> community(client, json(data)));
        io.addEventListener("disconnect_user", Object.class, (client, data, ack) -> leave(client));
        io.addEventListener("typing", Object.class, (client, data, ack) -> typing(client, json(data)));
        io.addEventListener("isOnline", Object.class, (client, data, ack) -> askOnline(client, json(data)));
        io.addDisconnectListener(this::leave);
    }

    void register(BackendServer server) {
        server.route("send_message", this::sendMessage);
        server.route("message_list", this::messageList);
        server.route("block_user", this::block);
        server.route("clear_chat", this::clear);
    }

    // ---------------------------------------------------------------- socket side

    private JsonObject json(Object data) {
        try {
            String text = data instanceof String ? (String) data : mapper.writeValueAsString(data);
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonPrimitive()) {
                element = JsonParser.parseString(element.getAsString());
            }
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    private Object payload(JsonObject json) {
        try {
            return mapper.readValue(json.toString(), LinkedHashMap.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String room(String userId) {
        return "user:" + userId;
    }

    /** The ids of the users with a connected socket that said "community". */
    Set<String> onlineUsers() {
        return Collections.unmodifiableSet(new HashSet<>(online.values()));
    }

    private boolean isOnline(String userId) {
        return online.containsValue(userId);
    }

    private void community(SocketIOClient client, JsonObject session) {
        String userId;
        synchronized (state) {
            JsonObject user = state.userForToken(str(session, "access_token"));
            if (user == null) {
                return;
            }
            userId = str(user, "_id");
        }
        boolean first = !isOnline(userId);
        online.put(client.getSessionId(), userId);
        client.joinRoom(room(userId));
        if (first) {
            announce(userId, "YES", client);
        }
    }

    private void leave(SocketIOClient client) {
        String userId = online.remove(client.getSessionId());
        if (userId != null) {
            client.leaveRoom(room(userId));
            if (!isOnline(userId)) {
                announce(userId, "NO", client);
            }
        }
    }

    private void announce(String userId, String status, SocketIOClient except) {
        JsonObject event = new JsonObject();
        event.addProperty("user_id", userId);
        event.addProperty("target", userId);
        event.addProperty("status", status);
        Object data = payload(event);
        for (SocketIOClient client : io.getAllClients()) {
            if (!client.getSessionId().equals(except.getSessionId()) && online.containsKey(client.getSessionId())) {
                client.sendEvent("isOnline", data);
            }
        }
    }

    private void askOnline(SocketIOClient client, JsonObject question) {
        String target;
        synchronized (state) {
            JsonObject user = state.user(str(question, "target"));
            if (user == null) {
                return;
            }
            target = str(user, "_id");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", target);
        answer.addProperty("target", target);
        answer.addProperty("status", isOnline(target) ? "YES" : "NO");
        client.sendEvent("isOnline", payload(answer));
    }

    /** Tells the other side of a chat that the sender is (status "YES") or stopped (other) typing. */
    private void typing(SocketIOClient client, JsonObject typing) {
        String senderId = online.get(client.getSessionId());
        String chatId = str(typing, "chat_id");
        String receiverId = null;
        synchronized (state) {
            if (senderId == null) {
                JsonObject sender = state.userForToken(str(typing, "access_token"));
                senderId = sender == null ? null : str(sender, "_id");
            }
            if (senderId == null) {
                return;
            }
            JsonObject chat = chatId.isEmpty() ? null : state.find("chats", chatId);
            if (chat != null) {
                receiverId = other(chat, senderId);
            } else {
                JsonObject target = state.user(str(typing, "target"));
                receiverId = target == null ? null : str(target, "_id");
                JsonObject existing = receiverId == null ? null : chatBetween(senderId, receiverId);
                chatId = existing == null ? "" : str(existing, "_id");
            }
        }
        if (receiverId == null) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("chat_id", chatId);
        event.addProperty("target", senderId);
        event.addProperty("status", "YES".equalsIgnoreCase(str(typing, "status")) ? "YES" : "NO");
        io.getRoomOperations(room(receiverId)).sendEvent("isTyping", payload(event));
    }

    /** Sends an event to every connected socket. */
    void broadcast(String name, JsonObject event) {
        io.getBroadcastOperations().sendEvent(name, payload(event));
    }

    /** Sends an event to the sockets of one user. */
    void sendTo(String userId, String name, JsonObject event) {
        io.getRoomOperations(room(userId)).sendEvent(name, payload(event));
    }

    // ---------------------------------------------------------------- HTTP side

    private static String other(JsonObject chat, String userId) {
        for (JsonElement participant : array(chat, "participants")) {
            if (!participant.getAsString().equals(userId)) {
                return participant.getAsString();
            }
        }
        return null;
    }

    private JsonObject chatBetween(String a, String b) {
        for (JsonObject chat : state.objects("chats")) {
            JsonArray participants = array(chat, "participants");
            if (participants.size() == 2 && BackendState.contains(participants, a) && BackendState.contains(participants, b)) {
                return chat;
            }
        }
        return null;
    }

    /** The chat a request names by chat_id (one the user is in) or target (created when new and create is true). */
    private JsonObject chatOf(Req req, boolean create) {
        if (req.has("chat_id")) {
            JsonObject chat = state.find("chats", req.s("chat_id"));
            return chat != null && BackendState.contains(array(chat, "participants"), req.userId()) ? chat : null;
        }
        JsonObject target = state.user(req.s("target"));
        if (target == null || str(target, "_id").equals(req.userId())) {
            return null;
        }
        JsonObject chat = chatBetween(req.userId(), str(target, "_id"));
        if (chat == null && create) {
            chat = new JsonObject();
            chat.addProperty("_id", state.newId("ch"));
            JsonArray participants = new JsonArray();
            participants.add(req.userId());
            participants.add(str(target, "_id"));
            chat.add("participants", participants);
            chat.add("messages", new JsonArray());
            state.list("chats").add(chat);
        }
        return chat;
    }

    private boolean blocks(String userId, String otherId) {
        JsonObject user = state.user(userId);
        return user != null && user.has("blocked") && BackendState.contains(user.getAsJsonArray("blocked"), otherId);
    }

    private JsonObject message(JsonObject chat, JsonObject message, String viewerId) {
        JsonObject json = BackendState.pick(message, "_id", "info", "message_unique_id", "localCreatedAt");
        JsonObject chatJson = new JsonObject();
        chatJson.addProperty("_id", str(chat, "_id"));
        chatJson.addProperty("eventId", str(state.event(), "eventId"));
        chatJson.addProperty("isGroup", "NO");
        json.add("chat", chatJson);
        JsonObject sender = state.user(str(message, "senderId"));
        json.add("sender", sender == null ? new JsonObject() : ProfileApi.person(sender));
        json.addProperty("messageType", "text");
        json.addProperty("createdAt", str(message, "localCreatedAt"));
        json.addProperty("isRead", BackendState.contains(array(message, "readBy"), viewerId) || str(message, "senderId").equals(viewerId) ? "YES" : "NO");
        json.addProperty("is_blocked", "NO");
        return json;
    }

    private String canMessage() {
        return "NO".equalsIgnoreCase(str(state.event(), "chatEnabled")) ? "NO" : "YES";
    }

    private Reply sendMessage(Req req) {
        if ("NO".equals(canMessage())) {
            return main(403, str(state.event(), "chatRestrictionMessage"), null);
        }
        if (req.s("info").isEmpty()) {
            return main(400, "The message is empty.", null);
        }
        JsonObject chat = chatOf(req, true);
        if (chat == null) {
            return main(404, "This chat does not exist.", null);
        }
        String receiverId = other(chat, req.userId());
        if (blocks(req.userId(), receiverId)) {
            return main(403, "Unblock this user to send a message.", null);
        }
        if (blocks(receiverId, req.userId())) {
            return main(403, "You cannot send messages to this user.", null);
        }
        JsonArray messages = array(chat, "messages");
        JsonObject message = null;
        for (JsonElement element : messages) {
            if (!req.s("message_unique_id").isEmpty() && req.s("message_unique_id").equals(str(element.getAsJsonObject(), "message_unique_id"))) {
                message = element.getAsJsonObject();
            }
        }
        boolean isNew = message == null;
        if (isNew) {
            message = new JsonObject();
            message.addProperty("_id", state.newId("msg"));
            message.addProperty("senderId", req.userId());
            message.addProperty("info", req.s("info"));
            message.addProperty("message_unique_id", req.has("message_unique_id") ? req.s("message_unique_id") : state.newId("mu"));
            message.addProperty("localCreatedAt", String.valueOf(state.now()));
            messages.add(message);
        }
        JsonObject json = message(chat, message, req.userId());
        if (isNew) {
            JsonObject event = message(chat, message, receiverId);
            JsonObject response = new JsonObject();
            response.add("chat", json.get("chat").deepCopy());
            event.add("response", response);
            event.addProperty("chat", str(chat, "_id"));
            event.addProperty("chat_id", str(chat, "_id"));
            sendTo(receiverId, "sendNewMessageSocketResponse", event);
        }
        JsonObject data = json.deepCopy();
        data.addProperty("chat_id", str(chat, "_id"));
        return ok("", data);
    }

    private Reply messageList(Req req) {
        JsonObject chat = chatOf(req, false);
        if (chat == null && !req.has("target")) {
            return main(404, "This chat does not exist.", null);
        }
        JsonObject data = new JsonObject();
        String otherId = chat != null ? other(chat, req.userId()) : str(state.user(req.s("target")), "_id");
        if (otherId == null || otherId.isEmpty()) {
            return main(404, "This user does not exist.", null);
        }
        List<JsonObject> items = new ArrayList<>();
        if (chat != null) {
            String clearedAt = str(object(req.user, "chatCleared"), str(chat, "_id"));
            long since = clearedAt.isEmpty() ? 0 : Long.parseLong(clearedAt);
            for (JsonElement element : array(chat, "messages")) {
                JsonObject message = element.getAsJsonObject();
                if (Long.parseLong(str(message, "localCreatedAt")) > since) {
                    if (!str(message, "senderId").equals(req.userId()) && !BackendState.contains(array(message, "readBy"), req.userId())) {
                        array(message, "readBy").add(req.userId());
                    }
                    items.add(0, message(chat, message, req.userId()));
                }
            }
            data.addProperty("chat_id", str(chat, "_id"));
        } else {
            data.addProperty("chat_id", "");
        }
        int page = BackendState.intOf(req.s("current_page"), 0);
        data.add("list", BackendState.page(items, page, PAGE));
        data.addProperty("totalPages", BackendState.pages(items.size(), PAGE));
        data.addProperty("is_blocked", blocks(req.userId(), otherId) ? "YES" : "NO");
        String can = canMessage();
        if (blocks(otherId, req.userId())) {
            can = "NO";
        }
        data.addProperty("canMessage", can);
        String message = "NO".equals(can) ? ("NO".equals(canMessage()) ? str(state.event(), "chatRestrictionMessage") : "You cannot send messages to this user.") : "";
        return ok(message, data);
    }

    private Reply block(Req req) {
        JsonObject target = state.user(req.s("target"));
        if (target == null) {
            return main(404, "This user does not exist.", null);
        }
        JsonArray blocked = array(req.user, "blocked");
        boolean block = "YES".equalsIgnoreCase(req.s("is_block"));
        if (block) {
            if (!BackendState.contains(blocked, str(target, "_id"))) {
                blocked.add(str(target, "_id"));
            }
        } else {
            BackendState.remove(blocked, str(target, "_id"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_blocked", block ? "YES" : "NO");
        return ok(BackendState.fullName(target) + (block ? " has been blocked." : " has been unblocked."), data);
    }

    private Reply clear(Req req) {
        JsonObject chat = chatOf(req, false);
        if (chat == null) {
            return main(404, "This chat does not exist.", null);
        }
        object(req.user, "chatCleared").addProperty(str(chat, "_id"), String.valueOf(state.now()));
        return ok("The chat has been cleared.", null);
    }
}
