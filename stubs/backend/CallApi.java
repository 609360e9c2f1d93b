// Stand-in for the event platform's backend: breakout rooms and lounge tables (raised hands, audio/video requests, screen sharing, who sits where).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * The data file's "breakoutRooms" (roomId, roomChannelId) and "loungeTables" (loungeChannelId,
 * loungeTableId, seats). A room keeps per user ("members"): raised hand, audio/video state (NONE,
 * REQUESTED, APPROVED) and the one screen sharer; a lounge table its seated users and sharer.
 */
class CallApi {
    private final BackendState state;

    CallApi(BackendState state) {
        this.state = state;
    }

    void register(BackendServer server) {
        server.route("raise_hand", this::raiseHand);
        server.route("send_request_audio_video", req -> audioVideo(req, "REQUESTED"));
        server.route("mute_audio_approved", req -> audioVideo(req, "MUTED"));
        server.route("off_audio_video", req -> audioVideo(req, "NONE"));
        server.route("screen_share_join", req -> roomScreenShare(req, true));
        server.route("screen_share_leave", req -> roomScreenShare(req, false));
        server.route("breakout_room_status", this::roomStatus);
        server.route("lounge_screen_share_join_v2", req -> loungeScreenShare(req, true));
        server.route("lounge_screen_share_leave", req -> loungeScreenShare(req, false));
        server.route("update_lounge_meeting_count", this::loungeCount);
        server.route("leave_lounge_table", this::leaveTable);
        server.route("leave_exhibitor_lounge", this::leaveTable);
    }

    private JsonObject room(Req req) {
        for (JsonObject room : state.objects("breakoutRooms")) {
            if (req.s("roomId").equals(str(room, "roomId")) && (!req.has("roomChannelId") || req.s("roomChannelId").equals(str(room, "roomChannelId")))) {
                return room;
            }
        }
        return null;
    }

    private JsonObject member(JsonObject room, String userId) {
        JsonObject members = object(room, "members");
        if (!members.has(userId)) {
            JsonObject member = new JsonObject();
            member.addProperty("raiseHandStatus", "NO");
            member.addProperty("avStatus", "NONE");
            members.add(userId, member);
        }
        return members.getAsJsonObject(userId);
    }

    private Reply raiseHand(Req req) {
        JsonObject room = room(req);
        if (room == null) {
            return text("404", "This room does not exist.", null);
        }
        boolean up = "ON".equalsIgnoreCase(req.s("action"));
        member(room, req.userId()).addProperty("raiseHandStatus", up ? "YES" : "NO");
        return text("200", up ? "Your hand is raised." : "Your hand is lowered.", null);
    }

    /** REQUESTED asks the host to speak, MUTED keeps the approved speaker muted, NONE goes back to listening. */
    private Reply audioVideo(Req req, String status) {
        JsonObject room = room(req);
        if (room == null) {
            return text("404", "This room does not exist.", null);
        }
        JsonObject member = member(room, req.userId());
        if ("REQUESTED".equals(status) && "APPROVED".equals(str(member, "avStatus"))) {
            return text("409", "You can already speak in this room.", null);
        }
        member.addProperty("avStatus", status);
        if (!"REQUESTED".equals(status)) {
            member.addProperty("raiseHandStatus", "NO");
        }
        return text("200", "REQUESTED".equals(status) ? "Your request has been sent to the host." : "", null);
    }

    private Reply roomScreenShare(Req req, boolean join) {
        JsonObject room = room(req);
        if (room == null) {
            return text("404", "This room does not exist.", null);
        }
        String sharer = str(room, "screenSharer");
        if (join) {
            if (!sharer.isEmpty() && !sharer.equals(req.userId())) {
                return text("409", "Someone else is sharing the screen.", null);
            }
            room.addProperty("screenSharer", req.userId());
        } else if (sharer.equals(req.userId())) {
            room.remove("screenSharer");
        }
        return text("200", "", null);
    }

    private Reply roomStatus(Req req) {
        JsonObject room = room(req);
        if (room == null) {
            return main(404, "This room does not exist.", null);
        }
        JsonObject member = member(room, req.userId());
        JsonObject data = new JsonObject();
        data.addProperty("roomId", str(room, "roomId"));
        data.addProperty("roomChannelId", str(room, "roomChannelId"));
        data.addProperty("raiseHandStatus", str(member, "raiseHandStatus"));
        data.addProperty("avStatus", str(member, "avStatus"));
        data.addProperty("isScreenShare", str(room, "screenSharer").isEmpty() ? "NO" : "YES");
        data.addProperty("screenSharer", str(room, "screenSharer"));
        return ok("", data);
    }

    private JsonObject table(Req req) {
        for (JsonObject table : state.objects("loungeTables")) {
            if (req.s("loungeChannelId").equals(str(table, "loungeChannelId"))) {
                return table;
            }
        }
        return null;
    }

    private Reply loungeScreenShare(Req req, boolean join) {
        JsonObject table = table(req);
        if (table == null) {
            return main(404, "This table does not exist.", null);
        }
        String sharer = str(table, "screenSharer");
        if (join) {
            if (!sharer.isEmpty() && !sharer.equals(req.userId())) {
                return main(409, "Someone else is sharing the screen.", null);
            }
            table.addProperty("screenSharer", req.userId());
            table.addProperty("screenShareJoinId", req.s("agoraJoinId"));
        } else if (sharer.equals(req.userId())) {
            table.remove("screenSharer");
            table.remove("screenShareJoinId");
        }
        return ok("", null);
    }

    /** Takes a seat at the table (loungeTableId) when one is free; data.count is how many sit there. */
    private Reply loungeCount(Req req) {
        JsonObject table = table(req);
        if (table == null || (req.has("loungeTableId") && !req.s("loungeTableId").equals(str(table, "loungeTableId")))) {
            return main(404, "This table does not exist.", null);
        }
        JsonArray seated = array(table, "seated");
        if (!BackendState.contains(seated, req.userId())) {
            if (seated.size() >= BackendState.intOf(str(table, "seats"), Integer.MAX_VALUE)) {
                return main(409, "This table is full.", null);
            }
            seated.add(req.userId());
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(seated.size()));
        return ok("", data);
    }

    private Reply leaveTable(Req req) {
        JsonObject table = table(req);
        if (table == null) {
            return main(404, "This table does not exist.", null);
        }
        BackendState.remove(array(table, "seated"), req.userId());
        if (str(table, "screenSharer").equals(req.userId())) {
            table.remove("screenSharer");
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(array(table, "seated").size()));
        return ok("", data);
    }
}
