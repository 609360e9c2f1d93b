// Stand-in for the event platform's backend: breakout rooms and lounge tables (raised hands, audio/video requests, screen sharing, who sits where), mirrored into the Realtime Database as the platform does.
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * The data file's "breakoutRooms" (roomId, roomChannelId, name, maxUsers: the audio/video places,
 * shareAVPermission: MODERATED or ANYONE, roomType, durationMinutes, moderators: user ids, messages: the
 * room's chat) and "loungeTables"
 * (loungeChannelId, loungeTableId, name, seats, durationMinutes; from and sourceId for the booth table of an
 * "exhibitor" or "sponsor", whose owner sits there as its staff). A room keeps its members by user id:
 * joined as SPECTATOR or MODERATOR, raiseHandStatus (NOT_REQUESTED, PENDING, APPROVED, REJECTED),
 * avStatus (NOT_REQUESTED, PENDING, ACTIVE, REJECTED, DEACTIVE) and the one screen sharer. Each member
 * is written to ROOM/{eventId}/{roomId}/{userId} of the database, each seated user of a table to
 * LOUNGE/{ATTENDEE, EXHIBITOR or SPONSOR}/{loungeChannelId}/{userId}: the call screens follow those records.
 * The app lists the rooms, joins, leaves, chats and answers as a moderator through the requests below;
 * the lounge lists the tables, takes a seat and leaves through them too; joinTable and leaveTable let
 * tests seat others. joinRoom, leaveRoom, answerHand and answerAudioVideo let tests act as others.
 * A room's chat message goes to the other members' sockets as "CHAT_ADD" {response: the message}.
 */
public class CallApi {
    private final BackendState state;
    private final ChatApi chat;

    CallApi(BackendState state, ChatApi chat) {
        this.state = state;
        this.chat = chat;
    }

    void register(BackendServer server) {
        server.route("raise_hand", this::raiseHand);
        server.route("send_request_audio_video", this::requestAudioVideo);
        server.route("mute_audio_approved", this::muteApproved);
        server.route("off_audio_video", this::offAudioVideo);
        server.route("screen_share_join", req -> roomScreenShare(req, true));
        server.route("screen_share_leave", req -> roomScreenShare(req, false));
        server.route("breakout_room_status", this::roomStatus);
        server.route("breakout_room_list", this::roomList);
        server.route("join_breakout_room", this::joinRoomRequest);
        server.route("leave_breakout_room", this::leaveRoomRequest);
        server.route("answer_raise_hand", req -> answerRequest(req, "raiseHandStatus"));
        server.route("answer_audio_video", req -> answerRequest(req, "avStatus"));
        server.route("breakout_room_chat_list", this::roomChatList);
        server.route("send_breakout_room_chat", this::sendRoomChat);
        server.route("lounge_screen_share_join_v2", req -> loungeScreenShare(req, true));
        server.route("lounge_screen_share_leave", req -> loungeScreenShare(req, false));
        server.route("update_lounge_meeting_count", this::loungeCount);
        server.route("lounge_tables", this::tableList);
        server.route("join_lounge_table", this::joinTableRequest);
        server.route("leave_lounge_table", this::leaveTable);
        server.route("leave_exhibitor_lounge", this::leaveTable);
    }

    // ---------------------------------------------------------------- rooms

    private JsonObject room(String roomId, String roomChannelId) {
        for (JsonObject room : state.objects("breakoutRooms")) {
            if (roomId.equals(str(room, "roomId")) && (roomChannelId.isEmpty() || roomChannelId.equals(str(room, "roomChannelId")))) {
                return room;
            }
        }
        return null;
    }

    private static String appUserId(JsonObject user) {
        return str(user, "userId");
    }

    private static JsonObject pictures(JsonObject user) {
        JsonElement pictures = user.get("profilePictures");
        return pictures != null && pictures.isJsonObject() ? pictures.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private JsonObject member(JsonObject room, JsonObject user) {
        JsonObject members = object(room, "members");
        return user == null || !members.has(appUserId(user)) ? null : members.getAsJsonObject(appUserId(user));
    }

    private int activeAudioVideo(JsonObject room) {
        int count = 0;
        for (Map.Entry<String, JsonElement> entry : object(room, "members").entrySet()) {
            if ("ACTIVE".equals(str(entry.getValue().getAsJsonObject(), "avStatus"))) {
                count++;
            }
        }
        return count;
    }

    /** The record is stamped with the time it is written, which the room's screen follows from its join on. */
    private void publish(JsonObject room, JsonObject member) {
        member.addProperty("createdAtInFirebaseMilli", state.now());
        FirebaseDatabase.getInstance().getReference().child("ROOM").child(str(state.event(), "eventId"))
                .child(str(room, "roomId")).child(str(member, "userId")).setValue(toMap(member));
    }

    private void unpublish(JsonObject room, String userId) {
        FirebaseDatabase.getInstance().getReference().child("ROOM").child(str(state.event(), "eventId"))
                .child(str(room, "roomId")).child(userId).setValue(null);
    }

    private Reply raiseHand(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        JsonObject member = room == null ? null : member(room, req.user);
        if (member == null) {
            return text("404", "You are not in this room.", null);
        }
        boolean up = "ON".equalsIgnoreCase(req.s("action"));
        if (up && "ACTIVE".equals(str(member, "avStatus"))) {
            return text("409", "You can already speak in this room.", null);
        }
        member.addProperty("raiseHandStatus", up ? "PENDING" : "NOT_REQUESTED");
        publish(room, member);
        return text("200", up ? "Your hand is raised." : "Your hand is lowered.", null);
    }

    /**
     * In a MODERATED room the request waits for the moderator (PENDING); in an ANYONE room the user
     * is on audio/video at once, while places (maxUsers) are left.
     */
    private Reply requestAudioVideo(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        JsonObject member = room == null ? null : member(room, req.user);
        if (member == null) {
            return text("404", "You are not in this room.", null);
        }
        if ("ACTIVE".equals(str(member, "avStatus"))) {
            return text("409", "You can already speak in this room.", null);
        }
        if ("ANYONE".equalsIgnoreCase(str(room, "shareAVPermission"))) {
            if (activeAudioVideo(room) >= BackendState.intOf(str(room, "maxUsers"), Integer.MAX_VALUE)) {
                return text("409", "All audio/video places of this room are taken.", null);
            }
            member.addProperty("avStatus", "ACTIVE");
        } else {
            member.addProperty("avStatus", "PENDING");
        }
        publish(room, member);
        return text("200", "", null);
    }

    /** The user's app confirms that it muted the microphone as the moderator asked. */
    private Reply muteApproved(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        JsonObject member = room == null ? null : member(room, req.user);
        if (member == null) {
            return text("404", "You are not in this room.", null);
        }
        member.addProperty("isMuteByModerator", "NO");
        publish(room, member);
        return text("200", "", null);
    }

    /** Back to listening: the user's hand, audio/video and screen share end. */
    private Reply offAudioVideo(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        JsonObject member = room == null ? null : member(room, req.user);
        if (member == null) {
            return text("404", "You are not in this room.", null);
        }
        member.addProperty("avStatus", "DEACTIVE");
        member.addProperty("raiseHandStatus", "NOT_REQUESTED");
        endShare(room, member);
        publish(room, member);
        return text("200", "", null);
    }

    private void endShare(JsonObject room, JsonObject member) {
        if (str(room, "screenSharer").equals(str(member, "userId"))) {
            room.remove("screenSharer");
        }
        member.addProperty("isScreenShare", "NO");
        member.addProperty("channelUserScreenShareToken", "");
    }

    /** Only a user on audio/video shares, one at a time; the share token comes with the record. */
    private Reply roomScreenShare(Req req, boolean join) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        JsonObject member = room == null ? null : member(room, req.user);
        if (member == null) {
            return text("404", "You are not in this room.", null);
        }
        String sharer = str(room, "screenSharer");
        if (join) {
            if (!"ACTIVE".equals(str(member, "avStatus"))) {
                return text("403", "Share your audio/video before your screen.", null);
            }
            if (!sharer.isEmpty() && !sharer.equals(str(member, "userId"))) {
                return text("409", "Someone else is sharing the screen.", null);
            }
            room.addProperty("screenSharer", str(member, "userId"));
            member.addProperty("isScreenShare", "YES");
            member.addProperty("channelUserScreenShareToken", state.randomToken());
        } else {
            endShare(room, member);
        }
        publish(room, member);
        return text("200", "", null);
    }

    private Reply roomStatus(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        if (room == null) {
            return main(404, "This room does not exist.", null);
        }
        JsonObject member = member(room, req.user);
        JsonObject data = new JsonObject();
        data.addProperty("roomId", str(room, "roomId"));
        data.addProperty("roomChannelId", str(room, "roomChannelId"));
        data.addProperty("isMember", member != null ? "YES" : "NO");
        data.addProperty("raiseHandStatus", member != null ? str(member, "raiseHandStatus") : "");
        data.addProperty("avStatus", member != null ? str(member, "avStatus") : "");
        data.addProperty("activeAVCount", String.valueOf(activeAudioVideo(room)));
        data.addProperty("isScreenShare", str(room, "screenSharer").isEmpty() ? "NO" : "YES");
        return ok("", data);
    }

    /** A room as the list shows it: its ids, name, kind, places and how many are in it. */
    private JsonObject roomJson(JsonObject room) {
        JsonObject json = BackendState.pick(room, "roomId", "roomChannelId", "name", "roomType", "maxUsers", "shareAVPermission");
        json.addProperty("members", String.valueOf(object(room, "members").size()));
        json.addProperty("activeAVCount", String.valueOf(activeAudioVideo(room)));
        return json;
    }

    private Reply roomList(Req req) {
        JsonArray rooms = new JsonArray();
        for (JsonObject room : state.objects("breakoutRooms")) {
            rooms.add(roomJson(room));
        }
        JsonObject data = new JsonObject();
        data.add("breakoutRooms", rooms);
        return ok("", data);
    }

    /** The user joins as MODERATOR when the room's moderators name them. */
    private Reply joinRoomRequest(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        if (room == null) {
            return main(404, "This room does not exist.", null);
        }
        return ok("", joinRoom(req.userId(), str(room, "roomId"), BackendState.contains(array(room, "moderators"), appUserId(req.user))));
    }

    private Reply leaveRoomRequest(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        if (room == null) {
            return main(404, "This room does not exist.", null);
        }
        leaveRoom(req.userId(), str(room, "roomId"));
        return ok("", null);
    }

    /**
     * The room's moderator takes a member's (user_id) raised hand (field raiseHandStatus) or
     * audio/video request (avStatus) onto audio/video while places are left, or turns it down
     * (status REJECTED).
     */
    private Reply answerRequest(Req req, String field) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        JsonObject moderator = room == null ? null : member(room, req.user);
        if (moderator == null || !"MODERATOR".equals(str(moderator, "userJoinAs"))) {
            return main(403, "Only the room's moderator answers requests.", null);
        }
        JsonObject member = member(room, state.findUser(req.s("user_id")));
        if (member == null || !"PENDING".equals(str(member, field))) {
            return main(404, "There is no such request.", null);
        }
        boolean approve = !"REJECTED".equalsIgnoreCase(req.s("status"));
        if (approve && activeAudioVideo(room) >= BackendState.intOf(str(room, "maxUsers"), Integer.MAX_VALUE)) {
            return main(409, "All audio/video places of this room are taken.", null);
        }
        answer(room, member, field, approve);
        return ok("", null);
    }

    private void answer(JsonObject room, JsonObject member, String field, boolean approve) {
        if (field.equals("raiseHandStatus")) {
            member.addProperty("raiseHandStatus", approve ? "APPROVED" : "REJECTED");
        }
        if (approve || field.equals("avStatus")) {
            member.addProperty("avStatus", approve ? "ACTIVE" : "REJECTED");
        }
        publish(room, member);
    }

    /** The room's chat, oldest first, for its members. */
    private Reply roomChatList(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        if (room == null || member(room, req.user) == null) {
            return main(403, "You are not in this room.", null);
        }
        JsonObject data = new JsonObject();
        data.add("list", array(room, "messages").deepCopy());
        return ok("", data);
    }

    private Reply sendRoomChat(Req req) {
        JsonObject room = room(req.s("roomId"), req.s("roomChannelId"));
        if (room == null || member(room, req.user) == null) {
            return main(403, "You are not in this room.", null);
        }
        if (req.s("message").isEmpty()) {
            return main(400, "Please write a message.", null);
        }
        JsonObject message = new JsonObject();
        message.addProperty("_id", state.newId("rm"));
        message.addProperty("roomId", str(room, "roomId"));
        message.addProperty("roomChannelId", str(room, "roomChannelId"));
        message.addProperty("info", req.s("message"));
        JsonObject sender = BackendState.pick(req.user, "firstName", "lastName");
        sender.addProperty("id", appUserId(req.user));
        message.add("sender", sender);
        message.addProperty("localCreatedAt", String.valueOf(state.now()));
        array(room, "messages").add(message);
        JsonObject event = new JsonObject();
        event.add("response", message.deepCopy());
        for (String userId : object(room, "members").keySet()) {
            if (!userId.equals(appUserId(req.user))) {
                chat.sendTo(str(state.findUser(userId), "_id"), "CHAT_ADD", event);
            }
        }
        JsonArray sent = new JsonArray();
        sent.add(message.deepCopy());
        JsonObject data = new JsonObject();
        data.add("list", sent);
        return ok("", data);
    }

    /**
     * The user (id, user id or email) joins the room: the record is written to the database, and the
     * answer holds the room with what its screen is opened with ("room") and the records of everyone
     * in it ("liveUserData").
     */
    public JsonObject joinRoom(String userKey, String roomId, boolean moderator) {
        synchronized (state) {
            JsonObject user = state.findUser(userKey);
            JsonObject room = room(roomId, "");
            if (user == null || room == null) {
                throw new IllegalArgumentException("no user " + userKey + " or room " + roomId);
            }
            long now = state.now();
            long expiry = now + BackendState.intOf(str(room, "durationMinutes"), 60) * 60_000L;
            JsonObject member = member(room, user);
            if (member == null) {
                member = new JsonObject();
                member.addProperty("userId", appUserId(user));
                member.addProperty("agoraJoinId", appUserId(user) + "_" + str(room, "roomChannelId"));
                member.addProperty("roomId", str(room, "roomId"));
                member.addProperty("roomChannelId", str(room, "roomChannelId"));
                member.addProperty("roomChannelUserId", state.newId("rcu"));
                member.addProperty("firstName", str(user, "firstName"));
                member.addProperty("lastName", str(user, "lastName"));
                member.addProperty("designation", str(user, "designation"));
                member.addProperty("organisation_name", str(user, "organisation_name"));
                member.add("profilePictures", pictures(user));
                member.addProperty("userJoinAs", moderator ? "MODERATOR" : "SPECTATOR");
                member.addProperty("raiseHandStatus", "NOT_REQUESTED");
                member.addProperty("avStatus", moderator ? "ACTIVE" : "NOT_REQUESTED");
                member.addProperty("isActive", "YES");
                member.addProperty("isScreenShare", "NO");
                member.addProperty("isMuteByModerator", "NO");
                member.addProperty("isOffAVByModerator", "NO");
                member.addProperty("isKickOff", "NO");
                member.addProperty("isBan", "NO");
                member.addProperty("channelUserToken", state.randomToken());
                member.addProperty("channelUserScreenShareToken", "");
                member.addProperty("channelUserTokenExpiryMilli", expiry);
                member.addProperty("channelStartMilli", now);
                member.addProperty("channelExipryMilli", expiry);
                member.addProperty("createdAtInFirebaseMilli", now);
                object(room, "members").add(appUserId(user), member);
            }
            publish(room, member);

            JsonObject joined = roomJson(room);
            joined.addProperty("roomExipryMilli", String.valueOf(expiry));
            joined.addProperty("channelExipryMilli", String.valueOf(expiry));
            joined.addProperty("agoraJoinId", str(member, "agoraJoinId"));
            joined.addProperty("token", str(member, "channelUserToken"));
            joined.addProperty("isModerator", moderator ? "YES" : "NO");
            joined.addProperty("joinPermission", "VISIBLE");
            joined.addProperty("apiCurrentMilli", String.valueOf(str(member, "createdAtInFirebaseMilli")));
            JsonArray members = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : object(room, "members").entrySet()) {
                members.add(entry.getValue().deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("room", joined);
            answer.add("liveUserData", members);
            return answer;
        }
    }

    /** The user leaves the room; their record goes from the database. */
    public void leaveRoom(String userKey, String roomId) {
        synchronized (state) {
            JsonObject user = state.findUser(userKey);
            JsonObject room = room(roomId, "");
            JsonObject member = room == null ? null : member(room, user);
            if (member == null) {
                return;
            }
            endShare(room, member);
            object(room, "members").remove(appUserId(user));
            unpublish(room, appUserId(user));
        }
    }

    /** The moderator takes the user's raised hand onto audio/video (APPROVED), or turns it down. */
    public void answerHand(String roomId, String userKey, boolean approve) {
        synchronized (state) {
            JsonObject room = room(roomId, "");
            JsonObject member = room == null ? null : member(room, state.findUser(userKey));
            if (member == null || !"PENDING".equals(str(member, "raiseHandStatus"))) {
                throw new IllegalStateException(userKey + " has no raised hand in " + roomId);
            }
            answer(room, member, "raiseHandStatus", approve);
        }
    }

    /** The moderator takes the user's audio/video request (ACTIVE), or turns it down. */
    public void answerAudioVideo(String roomId, String userKey, boolean approve) {
        synchronized (state) {
            JsonObject room = room(roomId, "");
            JsonObject member = room == null ? null : member(room, state.findUser(userKey));
            if (member == null || !"PENDING".equals(str(member, "avStatus"))) {
                throw new IllegalStateException(userKey + " has no audio/video request in " + roomId);
            }
            answer(room, member, "avStatus", approve);
        }
    }

    // ---------------------------------------------------------------- lounge tables

    private JsonObject table(String loungeChannelId) {
        for (JsonObject table : state.objects("loungeTables")) {
            if (loungeChannelId.equals(str(table, "loungeChannelId"))) {
                return table;
            }
        }
        return null;
    }

    private JsonObject seat(JsonObject table, JsonObject user) {
        JsonObject seats = object(table, "seatedUsers");
        return user == null || !seats.has(appUserId(user)) ? null : seats.getAsJsonObject(appUserId(user));
    }

    private void publishSeat(JsonObject table, JsonObject seat) {
        String node = str(table, "from").isEmpty() ? "ATTENDEE" : str(table, "from").toUpperCase(Locale.ROOT);
        FirebaseDatabase.getInstance().getReference().child("LOUNGE").child(node).child(str(table, "loungeChannelId"))
                .child(str(seat, "userId")).setValue(toMap(seat));
    }

    private Reply loungeScreenShare(Req req, boolean join) {
        JsonObject table = table(req.s("loungeChannelId"));
        if (table == null) {
            return main(404, "This table does not exist.", null);
        }
        JsonObject seat = seat(table, req.user);
        if (seat == null || !"YES".equals(str(seat, "isActive"))) {
            return main(403, "You are not at this table.", null);
        }
        String sharer = str(table, "screenSharer");
        if (join) {
            if (!sharer.isEmpty() && !sharer.equals(str(seat, "userId"))) {
                return main(409, "Someone else is sharing the screen.", null);
            }
            table.addProperty("screenSharer", str(seat, "userId"));
            seat.addProperty("isScreenShare", "YES");
            seat.addProperty("channelUserScreenShareToken", state.randomToken());
        } else {
            if (sharer.equals(str(seat, "userId"))) {
                table.remove("screenSharer");
            }
            seat.addProperty("isScreenShare", "NO");
            seat.addProperty("channelUserScreenShareToken", "");
        }
        publishSeat(table, seat);
        return ok("", null);
    }

    /** Counts a meeting at the table (loungeTableId) for its exhibitor or sponsor; data.count is how many sit there. */
    private Reply loungeCount(Req req) {
        JsonObject table = table(req.s("loungeChannelId"));
        if (table == null || (req.has("loungeTableId") && !req.s("loungeTableId").equals(str(table, "loungeTableId")))) {
            return main(404, "This table does not exist.", null);
        }
        table.addProperty("meetings", BackendState.intOf(str(table, "meetings"), 0) + 1);
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(array(table, "seated").size()));
        return ok("", data);
    }

    private Reply leaveTable(Req req) {
        JsonObject table = table(req.s("loungeChannelId"));
        if (table == null) {
            return main(404, "This table does not exist.", null);
        }
        JsonObject seat = seat(table, req.user);
        if (seat != null) {
            leave(table, seat);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(array(table, "seated").size()));
        return ok("", data);
    }

    private void leave(JsonObject table, JsonObject seat) {
        BackendState.remove(array(table, "seated"), str(seat, "userId"));
        if (str(table, "screenSharer").equals(str(seat, "userId"))) {
            table.remove("screenSharer");
        }
        seat.addProperty("isActive", "NO");
        seat.addProperty("isScreenShare", "NO");
        seat.addProperty("channelUserScreenShareToken", "");
        publishSeat(table, seat);
    }

    /** A table as the lounge lists it, with who sits there in the order they sat down ("users"). */
    private JsonObject tableJson(JsonObject table) {
        JsonObject json = BackendState.pick(table, "loungeChannelId", "loungeTableId", "name", "seats", "from", "sourceId");
        JsonArray users = new JsonArray();
        for (JsonElement userId : array(table, "seated")) {
            users.add(BackendState.pick(object(table, "seatedUsers").getAsJsonObject(userId.getAsString()), "firstName", "lastName"));
        }
        json.add("users", users);
        return json;
    }

    private Reply tableList(Req req) {
        JsonArray tables = new JsonArray();
        for (JsonObject table : state.objects("loungeTables")) {
            tables.add(tableJson(table));
        }
        JsonObject data = new JsonObject();
        data.add("loungeTables", tables);
        return ok("", data);
    }

    /**
     * Takes a seat at the table (loungeChannelId); the answer's loungeTable adds what the call opens
     * with: the seat's ids, the channel token, the expiry and the user's part there (userType).
     */
    private Reply joinTableRequest(Req req) {
        JsonObject table = table(req.s("loungeChannelId"));
        if (table == null) {
            return main(404, "This table does not exist.", null);
        }
        JsonObject seat = sit(table, req.user);
        if (seat == null) {
            return main(409, "All seats at this table are taken.", null);
        }
        String userType = "ATTENDEE";
        if (!str(table, "from").isEmpty()) {
            for (JsonObject source : state.objects(str(table, "from") + "s")) {
                if (str(source, "id").equals(str(table, "sourceId")) && str(source, "ownerId").equals(req.userId())) {
                    userType = str(table, "from").toUpperCase(Locale.ROOT);
                }
            }
        }
        JsonObject json = tableJson(table);
        json.add("agoraJoinId", seat.get("agoraJoinId"));
        json.add("loungeChannelUserId", seat.get("loungeChannelUserId"));
        json.add("isScreenShare", seat.get("isScreenShare"));
        json.addProperty("token", state.randomToken());
        json.addProperty("timeToExpireCall", String.valueOf(state.now() + BackendState.intOf(str(table, "durationMinutes"), 30) * 60_000L));
        json.addProperty("userType", userType);
        JsonObject data = new JsonObject();
        data.add("loungeTable", json);
        return ok("", data);
    }

    /** The user takes a seat at the table, written to the database; null when the table is full. */
    private JsonObject sit(JsonObject table, JsonObject user) {
        JsonArray seated = array(table, "seated");
        if (!BackendState.contains(seated, appUserId(user)) && seated.size() >= BackendState.intOf(str(table, "seats"), Integer.MAX_VALUE)) {
            return null;
        }
        if (!BackendState.contains(seated, appUserId(user))) {
            seated.add(appUserId(user));
        }
        JsonObject seat = seat(table, user);
        if (seat == null) {
            seat = new JsonObject();
            seat.addProperty("userId", appUserId(user));
            seat.addProperty("loungeChannelUserId", state.newId("lcu"));
            object(table, "seatedUsers").add(appUserId(user), seat);
        }
        seat.addProperty("agoraJoinId", appUserId(user) + "_" + str(table, "loungeTableId"));
        seat.addProperty("loungeChannelId", str(table, "loungeChannelId"));
        seat.addProperty("loungeTableId", str(table, "loungeTableId"));
        seat.addProperty("firstName", str(user, "firstName"));
        seat.addProperty("lastName", str(user, "lastName"));
        seat.addProperty("designation", str(user, "designation"));
        seat.addProperty("organisation_name", str(user, "organisation_name"));
        seat.add("profilePictures", pictures(user));
        seat.addProperty("isActive", "YES");
        seat.addProperty("isScreenShare", "NO");
        seat.addProperty("channelUserScreenShareToken", "");
        publishSeat(table, seat);
        return seat;
    }

    /** Another user (id, user id or email) takes a seat at the table, as the lounge's request does. */
    public void joinTable(String userKey, String loungeChannelId) {
        synchronized (state) {
            JsonObject user = state.findUser(userKey);
            JsonObject table = table(loungeChannelId);
            if (user == null || table == null) {
                throw new IllegalArgumentException("no user " + userKey + " or table " + loungeChannelId);
            }
            if (sit(table, user) == null) {
                throw new IllegalStateException("table " + loungeChannelId + " is full");
            }
        }
    }

    /** The user leaves the table, as the call screen's leave request does. */
    public void leaveTable(String userKey, String loungeChannelId) {
        synchronized (state) {
            JsonObject table = table(loungeChannelId);
            JsonObject seat = table == null ? null : seat(table, state.findUser(userKey));
            if (seat != null) {
                leave(table, seat);
            }
        }
    }

    // Firebase keeps objects as maps, whole numbers as Long and text as String.
    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            Object value = toValue(entry.getValue());
            if (value != null) {
                map.put(entry.getKey(), value);
            }
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsLong();
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        return primitive.getAsString();
    }
}
