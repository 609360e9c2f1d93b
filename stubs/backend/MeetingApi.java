// Stand-in for the event platform's backend: meetings between attendees, meeting settings, busy and closed slots.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendState.array;
import static backend.BackendState.str;

/**
 * Meetings are the data file's "meetings" (senderId, targetId, start and end millis, status). A
 * user's "meetingBusy" ("YES": takes no meetings) and "slotDuration" are their meeting settings,
 * "closedSlots" the times they closed. Meetings can be set within the event's days; a slot taken
 * by a meeting of either side or closed by the target cannot be booked, nor can a time that has
 * passed. A meeting with a place has its venue allocated: when the event's meetingSettings allow
 * overbooking, its slot can be booked again.
 */
class MeetingApi {
    private final BackendState state;
    private final ChatApi chat;

    MeetingApi(BackendState state, ChatApi chat) {
        this.state = state;
        this.chat = chat;
    }

    void register(BackendServer server) {
        server.route("user_meeting", this::userMeeting);
        server.route("send_meeting", this::sendMeeting);
        server.route("meeting_settings", this::meetingSettings);
        server.route("close_slot_list", this::closedSlots);
        server.route("close_slot", this::closeSlot);
        server.route("open_slot", this::openSlot);
    }

    private ZoneId zone() {
        String name = str(state.event(), "timezoneName");
        return ZoneId.of(name.isEmpty() ? "UTC" : name);
    }

    private JsonObject settings() {
        JsonObject settings = state.event().getAsJsonObject("meetingSettings");
        return settings == null ? new JsonObject() : settings;
    }

    private static long millis(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean busy(JsonObject user) {
        return "YES".equalsIgnoreCase(str(user, "meetingBusy"));
    }

    private boolean canMeet(JsonObject viewer, JsonObject target) {
        return !str(viewer, "_id").equals(str(target, "_id"))
                && !"NO".equalsIgnoreCase(str(state.event(), "attendeeIsMeetingShow"))
                && !(target.has("isBlocked") && target.get("isBlocked").getAsBoolean());
    }

    /** The times a user is taken: their open meetings and the slots they closed; [2] is 1 for a meeting with a venue. */
    private List<long[]> takenTimes(JsonObject user, String exceptMeetingId) {
        List<long[]> taken = new ArrayList<>();
        String id = str(user, "_id");
        for (JsonObject meeting : state.objects("meetings")) {
            String status = str(meeting, "status");
            boolean open = !"DECLINED".equals(status) && !"CANCELLED".equals(status);
            if (open && !str(meeting, "_id").equals(exceptMeetingId) && (id.equals(str(meeting, "senderId")) || id.equals(str(meeting, "targetId")))) {
                taken.add(new long[]{millis(str(meeting, "meetingStartTimeMilli")), millis(str(meeting, "meetingEndTimeMilli")),
                        str(meeting, "meetingLocation").isEmpty() ? 0 : 1});
            }
        }
        for (JsonElement element : array(user, "closedSlots")) {
            JsonObject slot = element.getAsJsonObject();
            taken.add(new long[]{millis(str(slot, "meetingStartTimeMilli")), millis(str(slot, "meetingEndTimeMilli")), 0});
        }
        return taken;
    }

    private boolean overbooking() {
        return "YES".equalsIgnoreCase(str(settings(), "allowOverBooking"));
    }

    /** Whether start to end meets a taken range; with overbooking allowed, meetings with a venue don't count. */
    private boolean overlaps(List<long[]> taken, long start, long end) {
        for (long[] range : taken) {
            if (start < range[1] && end > range[0] && !(range[2] == 1 && overbooking())) {
                return true;
            }
        }
        return false;
    }

    private Reply userMeeting(Req req) {
        JsonObject target = state.user(req.s("target"));
        if (target == null) {
            return main(404, "This user does not exist.", null);
        }
        boolean own = str(target, "_id").equals(req.userId());
        JsonObject data = new JsonObject();
        data.addProperty("can_meet", own || canMeet(req.user, target) ? "YES" : "NO");
        data.addProperty("busy", busy(target) ? "YES" : "NO");
        data.addProperty("start_time_milli", str(state.event(), "startTimeMilli"));
        data.addProperty("end_time_milli", str(state.event(), "endTimeMilli"));
        JsonObject settings = settings().deepCopy();
        JsonArray durations = new JsonArray();
        String chosen = str(target, "slotDuration");
        if (!chosen.isEmpty()) {
            durations.add(chosen);
        }
        for (JsonElement duration : array(settings(), "slotDuration")) {
            if (!duration.getAsString().equals(chosen)) {
                durations.add(duration.getAsString());
            }
        }
        settings.add("slotDuration", durations);
        data.add("meetingSettings", settings);
        JsonArray busySlots = new JsonArray();
        List<long[]> taken = takenTimes(target, "");
        if (!own) {
            taken.addAll(takenTimes(req.user, ""));
        }
        // The time of the event that has passed is taken too.
        long eventStart = millis(str(state.event(), "startTimeMilli"));
        if (eventStart < state.now()) {
            taken.add(new long[]{eventStart, state.now(), 0});
        }
        for (long[] range : taken) {
            JsonObject slot = new JsonObject();
            slot.addProperty("meetingStartTimeMilli", String.valueOf(range[0]));
            slot.addProperty("meetingEndTimeMilli", String.valueOf(range[1]));
            slot.addProperty("isVenueAllocated", range[2] == 1 ? "YES" : "NO");
            busySlots.add(slot);
        }
        data.add("busySlots", busySlots);
        return ok("", data);
    }

    private Reply sendMeeting(Req req) {
        JsonObject target = state.user(req.s("target"));
        if (target == null) {
            return main(404, "This user does not exist.", null);
        }
        if (!canMeet(req.user, target)) {
            return main(403, "You cannot set a meeting with " + BackendState.fullName(target) + ".", null);
        }
        if (busy(target)) {
            return main(409, BackendState.fullName(target) + " is not taking meetings now.", null);
        }
        long start = millis(req.s("meetingStartTime"));
        long end = millis(req.s("meetingEndTime"));
        if (start <= 0 || end <= start) {
            return main(400, "Please choose a start and an end time.", null);
        }
        if (start < millis(str(state.event(), "startTimeMilli")) - 86_400_000L || end > millis(str(state.event(), "endTimeMilli")) + 86_400_000L) {
            return main(400, "Meetings can only be set during the event.", null);
        }
        if (start < state.now()) {
            return main(400, "This time has already passed.", null);
        }
        boolean reschedule = "RESCHEDULE".equalsIgnoreCase(req.s("status"));
        JsonObject meeting = null;
        if (reschedule) {
            meeting = state.find("meetings", req.s("meetingId"));
            if (meeting == null || !(req.userId().equals(str(meeting, "senderId")) || req.userId().equals(str(meeting, "targetId")))) {
                return main(404, "This meeting does not exist.", null);
            }
        }
        String except = meeting == null ? "" : str(meeting, "_id");
        if (overlaps(takenTimes(target, except), start, end)) {
            return main(409, BackendState.fullName(target) + " is not available at this time.", null);
        }
        if (overlaps(takenTimes(req.user, except), start, end)) {
            return main(409, "You already have a meeting at this time.", null);
        }
        if (meeting == null) {
            meeting = new JsonObject();
            meeting.addProperty("_id", state.newId("mt"));
            meeting.addProperty("senderId", req.userId());
            meeting.addProperty("targetId", str(target, "_id"));
            state.list("meetings").add(meeting);
        }
        meeting.addProperty("meetingStartTimeMilli", String.valueOf(start));
        meeting.addProperty("meetingEndTimeMilli", String.valueOf(end));
        meeting.addProperty("slotDuration", req.s("slotDuration"));
        meeting.addProperty("numberOfSlots", req.s("numberOfSlots"));
        meeting.addProperty("message", req.s("message"));
        meeting.addProperty("meetingLocation", req.s("meetingLocation"));
        meeting.addProperty("status", reschedule ? "RESCHEDULED" : "PENDING");
        JsonObject event = meetingJson(meeting);
        event.add("sender", ProfileApi.person(req.user));
        chat.sendTo(str(target, "_id"), "newMeeting", event);
        return ok(reschedule ? "The meeting with " + BackendState.fullName(target) + " has been rescheduled."
                : "Your meeting request has been sent to " + BackendState.fullName(target) + ".", meetingJson(meeting));
    }

    /** A meeting or closed slot as the app lists it: dates and times as text in the event's zone, and as millis. */
    private JsonObject meetingJson(JsonObject item) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", str(item, "_id"));
        json.addProperty("slotid", str(item, "_id"));
        json.addProperty("eventId", str(state.event(), "eventId"));
        long start = millis(str(item, "meetingStartTimeMilli"));
        long end = millis(str(item, "meetingEndTimeMilli"));
        ZonedDateTime from = Instant.ofEpochMilli(start).atZone(zone());
        ZonedDateTime to = Instant.ofEpochMilli(end).atZone(zone());
        json.addProperty("meetingDate", from.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
        json.addProperty("meetingDay", from.format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH)));
        json.addProperty("meetingStartTime", from.format(DateTimeFormatter.ofPattern("HH:mm")));
        json.addProperty("meetingEndTime", to.format(DateTimeFormatter.ofPattern("HH:mm")));
        json.addProperty("meetingStartTimeMilli", String.valueOf(start));
        json.addProperty("meetingEndTimeMilli", String.valueOf(end));
        json.addProperty("slotDuration", str(item, "slotDuration"));
        int slots = BackendState.intOf(str(item, "numberOfSlots"), -1);
        if (slots >= 0) {
            json.addProperty("numberOfSlots", slots);
        }
        json.addProperty("message", str(item, "message"));
        json.addProperty("createdAt", str(item, "createdAt"));
        if (item.has("status")) {
            json.addProperty("status", str(item, "status"));
            json.addProperty("meetingLocation", str(item, "meetingLocation"));
        }
        return json;
    }

    private Reply meetingSettings(Req req) {
        String busy = req.s("busy").toUpperCase(Locale.ROOT);
        if (!busy.isEmpty()) {
            req.user.addProperty("meetingBusy", "YES".equals(busy) ? "YES" : "NO");
        }
        if (req.has("slotDuration")) {
            if (BackendState.intOf(req.s("slotDuration"), -1) <= 0) {
                return main(400, "Please choose a slot duration.", null);
            }
            req.user.addProperty("slotDuration", req.s("slotDuration"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("busy", busy(req.user) ? "YES" : "NO");
        data.addProperty("slotDuration", str(req.user, "slotDuration"));
        return ok(busy(req.user) ? "You will not receive meeting requests." : "Your meeting settings have been saved.", data);
    }

    private Reply closedSlots(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : array(req.user, "closedSlots")) {
            JsonObject slot = meetingJson(element.getAsJsonObject());
            slot.addProperty("user", req.userId());
            items.add(slot);
        }
        items.sort((a, b) -> Long.compare(millis(str(a, "meetingStartTimeMilli")), millis(str(b, "meetingStartTimeMilli"))));
        JsonObject data = new JsonObject();
        int page = BackendState.intOf(req.s("current_page"), 0);
        data.add("list", BackendState.page(items, page, EventApi.PAGE));
        data.addProperty("totalPages", BackendState.pages(items.size(), EventApi.PAGE));
        return ok("", data);
    }

    private Reply closeSlot(Req req) {
        long start = millis(req.s("meetingStartTime"));
        long end = millis(req.s("meetingEndTime"));
        if (start <= 0 || end <= start) {
            return main(400, "Please choose a start and an end time.", null);
        }
        for (JsonElement element : array(req.user, "closedSlots")) {
            JsonObject slot = element.getAsJsonObject();
            if (start < millis(str(slot, "meetingEndTimeMilli")) && end > millis(str(slot, "meetingStartTimeMilli"))) {
                return main(409, "This time is already closed.", null);
            }
        }
        JsonObject slot = new JsonObject();
        slot.addProperty("_id", state.newId("sl"));
        slot.addProperty("meetingStartTimeMilli", String.valueOf(start));
        slot.addProperty("meetingEndTimeMilli", String.valueOf(end));
        slot.addProperty("slotDuration", req.s("slotDuration"));
        slot.addProperty("numberOfSlots", req.s("numberOfSlots"));
        slot.addProperty("createdAt", String.valueOf(state.now()));
        array(req.user, "closedSlots").add(slot);
        JsonObject data = meetingJson(slot);
        data.addProperty("user", req.userId());
        data.addProperty("message", "");
        return ok("The slot has been closed.", data);
    }

    private Reply openSlot(Req req) {
        JsonArray closed = array(req.user, "closedSlots");
        for (int i = 0; i < closed.size(); i++) {
            if (str(closed.get(i).getAsJsonObject(), "_id").equals(req.s("id"))) {
                closed.remove(i);
                return ok("The slot has been reopened.", null);
            }
        }
        return main(404, "This closed slot does not exist.", null);
    }
}
