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
import java.util.Map;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * The data file's "breakoutRooms" (roomId, roomChannelId, name, maxUsers: the audio/video places,
 * shareAVPermission: MODERATED or ANYONE, roomType, durationMinutes) and "loungeTables"
 * (loungeChannelId, loungeTableId, name, seats, durationMinutes). A room keeps its members by user id:
 * joined as SPECTATOR or MODERATOR, raiseHandStatus (NOT_REQUESTED, PENDING, APPROVED, REJECTED),
 * avStatus (NOT_REQUESTED, PENDING, ACTIVE, REJECTED, DEACTIVE) and the one screen sharer. Each member
 * is written to ROOM/{eventId}/{roomId}/{userId} of the database, each seated user of a table to
 * LOUNGE/ATTENDEE/{loungeChannelId}/{userId}: the call screens follow those records.
 * Joining a room or a table is done by the screens that open the calls, which the app doesn't have:
 * joinRoom and joinTable do it for tests, as does the moderator's side (answerHand, answerAudioVideo).
 */
public class CallApi {
    private final BackendState state;

    CallApi(BackendState state) {
        this.state = state;
    }

    void register(BackendServer server) {
        server.route("raise_hand", this::raiseHand);
        server.route("send_request_audio_video", this::requestAudioVideo);
        server.route("mute_audio_approved", this::muteApproved);
        server.route("off_audio_video", this::offAudioVideo);
        server.route("screen_share_join", req -> roomScreenShare(req, true));
        server.route("screen_share_leave", req -> roomScreenShare(req, false));
        server.route("breakout_room_status", this::roomStatus);
        server.route("lounge_screen_share_join_v2", req -> loungeScreenShare(req, true));
        server.route("lounge_screen_share_leave", req -> loungeScreenShare(req, false));
        server.route("update_lounge_meeting_count", this::loungeCount);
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

    private void publish(JsonObject room, JsonObject member) {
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

    /**
     * The user (id, user id or email) joins the room: the record is written to the database, and the
     * answer holds it ("member") with the extras the room screen is opened with ("extras").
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

            JsonObject extras = new JsonObject();
            extras.addProperty("title", str(room, "name"));
            extras.addProperty("roomID", str(room, "roomId"));
            extras.addProperty("roomChannelId", str(room, "roomChannelId"));
            extras.addProperty("roomType", str(room, "roomType").isEmpty() ? "SINGLE" : str(room, "roomType"));
            extras.addProperty("roomExipryMilli", String.valueOf(expiry));
            extras.addProperty("channelExipryMilli", String.valueOf(expiry));
            extras.addProperty("agoraJoinId", str(member, "agoraJoinId"));
            extras.addProperty("token", str(member, "channelUserToken"));
            extras.addProperty("maximumVideo", str(room, "maxUsers"));
            extras.addProperty("activeAVCount", String.valueOf(activeAudioVideo(room)));
            extras.addProperty("isModerator", moderator ? "YES" : "NO");
            extras.addProperty("shareAVPermission", str(room, "shareAVPermission"));
            extras.addProperty("joinPermission", "VISIBLE");
            extras.addProperty("apiCurrentMilli", String.valueOf(str(member, "createdAtInFirebaseMilli")));
            JsonObject answer = new JsonObject();
            answer.add("member", member.deepCopy());
            answer.add("extras", extras);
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
            member.addProperty("raiseHandStatus", approve ? "APPROVED" : "REJECTED");
            if (approve) {
                member.addProperty("avStatus", "ACTIVE");
            }
            publish(room, member);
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
            member.addProperty("avStatus", approve ? "ACTIVE" : "REJECTED");
            publish(room, member);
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
        FirebaseDatabase.getInstance().getReference().child("LOUNGE").child("ATTENDEE").child(str(table, "loungeChannelId"))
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

    /**
     * The user (id, user id or email) takes a seat at the table while one is free: the record is
     * written to the database, and the answer holds the extras the call screen is opened with
     * ("extras") and what the lounge stores for it ("preferences": AGORA_JOIN_ID,
     * LOUNGE_CHANNEL_USER_ID, LOUNGE_NODE_KEY).
     */
    public JsonObject joinTable(String userKey, String loungeChannelId) {
        synchronized (state) {
            JsonObject user = state.findUser(userKey);
            JsonObject table = table(loungeChannelId);
            if (user == null || table == null) {
                throw new IllegalArgumentException("no user " + userKey + " or table " + loungeChannelId);
            }
            JsonArray seated = array(table, "seated");
            if (!BackendState.contains(seated, appUserId(user)) && seated.size() >= BackendState.intOf(str(table, "seats"), Integer.MAX_VALUE)) {
                throw new IllegalStateException("table " + loungeChannelId + " is full");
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

            long expiry = state.now() + BackendState.intOf(str(table, "durationMinutes"), 30) * 60_000L;
            JsonObject extras = new JsonObject();
            extras.addProperty("userId", appUserId(user));
            extras.addProperty("loungeAgoraJoinId", str(seat, "agoraJoinId"));
            extras.addProperty("loungeChannelUserId", str(seat, "loungeChannelUserId"));
            extras.addProperty("tableId", str(table, "loungeTableId"));
            extras.addProperty("channelId", str(table, "loungeChannelId"));
            extras.addProperty("token", state.randomToken());
            extras.addProperty("timeToExpireCall", String.valueOf(expiry));
            extras.addProperty("userType", "ATTENDEE");
            extras.addProperty("isScreenShareIntent", "NO");
            JsonObject preferences = new JsonObject();
            preferences.addProperty("AGORA_JOIN_ID", str(seat, "agoraJoinId"));
            preferences.addProperty("LOUNGE_CHANNEL_USER_ID", str(seat, "loungeChannelUserId"));
            preferences.addProperty("LOUNGE_NODE_KEY", str(table, "loungeChannelId"));
            JsonObject answer = new JsonObject();
            answer.add("extras", extras);
            answer.add("preferences", preferences);
            return answer;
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
