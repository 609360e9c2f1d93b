// Stand-in for the event platform's backend: profiles, custom profile fields, pictures, interests, onboarding, bookmarks, notes, notification settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Upload;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * A user's profile is the user object of the data file: the fixed fields (firstName, lastName,
 * designation, organisation_name, about ...), the values of the event's custom profile fields
 * ("fieldValues" by field id), "intrests", "profilePictures", and per-user state: "bookmarks" (by
 * type: AGENDA, ATTENDEE, EXHIBITOR, SPONSOR), "notes", "settings" (by channel EMAIL, SMS, DESKTOP),
 * "profileViews", "businessCards".
 */
class ProfileApi {
    /** The fixed fields behind the event's default profile field ids. */
    private static final String[][] DEFAULT_FIELDS = {
            {"1", "firstName"}, {"2", "lastName"}, {"4", "phone"}, {"6", "about"}, {"7", "designation"}, {"8", "organisation_name"}};
    private static final String[] SETTING_KEYS = {"newPoll", "newPost", "newPostActivity", "pushFromOrganiser", "newMeeting", "newChat", "newProfileView", "businessCard"};
    private static final int INTEREST_PAGE = 10;

    private final BackendState state;

    ProfileApi(BackendState state) {
        this.state = state;
    }

    void register(BackendServer server) {
        server.route("my_profile_v2", req -> profileReply(req, true));
        server.route("view_profile", req -> profileReply(req, false));
        server.route("view_profile_v2", this::viewProfileState);
        server.route("user_interaction", this::userInteraction);
        server.route("intrest_list", this::interestList);
        server.route("on_board_v2", req -> saveProfile(req, true));
        server.route("edit_profile_v2", req -> saveProfile(req, false));
        server.route("profile_pic", this::profilePicture);
        server.route("upload_field_file", this::uploadFieldFile);
        server.route("bookmark", this::bookmark);
        server.route("take_note", this::takeNote);
        server.route("share_business_card", this::shareBusinessCard);
        server.route("get_settings", this::getSettings);
        server.route("update_settings", this::updateSettings);
        server.route("activity_log", this::activityLog);
    }

    // ---------------------------------------------------------------- what other areas show of a user

    /** The short form of a user in lists, comments, messages and feeds. */
    static JsonObject person(JsonObject user) {
        JsonObject person = BackendState.pick(user, "_id", "userId", "firstName", "lastName", "designation", "organisation_name");
        person.add("profilePictures", pictures(user));
        return person;
    }

    static JsonObject pictures(JsonObject user) {
        JsonObject pictures = new JsonObject();
        JsonObject own = user.has("profilePictures") && user.get("profilePictures").isJsonObject() ? user.getAsJsonObject("profilePictures") : new JsonObject();
        pictures.addProperty("thumb", str(own, "thumb"));
        pictures.addProperty("orignal", str(own, "orignal"));
        return pictures;
    }

    /** The share of the profile that is filled in, in percent. */
    static int profileScore(JsonObject user) {
        String[] keys = {"firstName", "lastName", "designation", "organisation_name", "about", "industry", "lookingfor", "offering", "country", "city"};
        int filled = 0;
        int total = keys.length + 2;
        for (String key : keys) {
            if (!str(user, key).trim().isEmpty()) {
                filled++;
            }
        }
        if (!str(pictures(user), "orignal").isEmpty()) {
            filled++;
        }
        if (user.has("intrests") && user.get("intrests").isJsonArray() && user.getAsJsonArray("intrests").size() > 0) {
            filled++;
        }
        return filled * 100 / total;
    }

    static boolean isBookmarked(JsonObject viewer, String type, String id) {
        if (viewer == null || !viewer.has("bookmarks")) {
            return false;
        }
        JsonObject bookmarks = viewer.getAsJsonObject("bookmarks");
        return bookmarks.has(type) && BackendState.contains(bookmarks.getAsJsonArray(type), id);
    }

    /** The event's profile fields with the user's values; fields hidden from others are left out unless own. */
    JsonArray profileFields(JsonObject user, boolean own) {
        List<JsonObject> fields = state.objects("profileFields");
        JsonArray result = new JsonArray();
        JsonObject values = user.has("fieldValues") ? user.getAsJsonObject("fieldValues") : new JsonObject();
        for (JsonObject definition : fields) {
            if (!own && "NO".equalsIgnoreCase(str(definition, "isShowToOthers"))) {
                continue;
            }
            JsonObject field = definition.deepCopy();
            String fieldId = str(definition, "_id");
            field.addProperty("_id", fieldId + ":" + str(user, "_id"));
            field.addProperty("id", fieldId);
            field.addProperty("attendee_id", str(user, "_id"));
            field.addProperty("event_id", str(state.event(), "eventId"));
            field.addProperty("organiser_id", str(state.event(), "organiserId"));
            String key = fixedKey(str(definition, "defaultFieldId"));
            field.addProperty("fieldValue", key != null ? str(user, key) : str(values, fieldId));
            if ("4".equals(str(definition, "defaultFieldId"))) {
                field.addProperty("phoneCode", str(user, "phoneCode"));
            }
            field.addProperty("isEditedByUser", "NO");
            if (field.has("position")) {
                field.addProperty("position", field.get("position").getAsInt());
            }
            result.add(field);
        }
        return result;
    }

    private static String fixedKey(String defaultFieldId) {
        for (String[] pair : DEFAULT_FIELDS) {
            if (pair[0].equals(defaultFieldId)) {
                return pair[1];
            }
        }
        return null;
    }

    /** Everything a profile screen shows of user, as viewer sees it. */
    JsonObject profile(JsonObject user, JsonObject viewer) {
        boolean own = viewer != null && str(viewer, "_id").equals(str(user, "_id"));
        JsonObject data = BackendState.pick(user, "_id", "userId", "firstName", "lastName", "email", "gender", "designation",
                "organisation_name", "country", "state", "city", "about", "industry", "lookingfor", "offering", "activityLevel",
                "userRole", "facebookUrl", "twitterUrl", "linkdinUrl", "instagram_url", "whatsapp_no");
        boolean phoneShown = own;
        for (JsonObject definition : state.objects("profileFields")) {
            if ("4".equals(str(definition, "defaultFieldId")) && !"NO".equalsIgnoreCase(str(definition, "isShowToOthers"))) {
                phoneShown = true;
            }
        }
        if (phoneShown) {
            data.addProperty("phone", str(user, "phone"));
            data.addProperty("phoneCode", str(user, "phoneCode"));
        }
        data.addProperty("linkedinUrl", str(user, "linkdinUrl"));
        data.add("intrests", user.has("intrests") ? user.get("intrests").deepCopy() : new JsonArray());
        data.add("profilePictures", pictures(user));
        data.addProperty("onBoardingDone", str(user, "onBoardingDone"));
        data.addProperty("profileScore", String.valueOf(profileScore(user)));
        data.addProperty("isFav", isBookmarked(viewer, "ATTENDEE", str(user, "_id")) ? "YES" : "NO");
        // The app reads note as a flag: whether the viewer has taken a note about this attendee.
        data.addProperty("note", viewer != null && !str(object(viewer, "notes"), "ATTENDEE:" + str(user, "_id")).isEmpty() ? "YES" : "NO");
        data.addProperty("feedCount", String.valueOf(feedCount(state, user)));
        JsonArray fields = profileFields(user, own);
        data.add("userProfileFields", fields);
        boolean custom = false;
        for (JsonObject definition : state.objects("profileFields")) {
            custom |= !"YES".equalsIgnoreCase(str(definition, "isDefault"));
        }
        data.addProperty("is_customfield_available", custom ? "YES" : "NO");
        for (JsonObject exhibitor : state.objects("exhibitors")) {
            if (str(user, "_id").equals(str(exhibitor, "ownerId"))) {
                data.add("exhibitorDetails", EventApi.exhibitor(exhibitor, state, viewer));
            }
        }
        for (JsonObject sponsor : state.objects("sponsors")) {
            if (str(user, "_id").equals(str(sponsor, "ownerId"))) {
                data.add("sponsorDetails", EventApi.sponsor(sponsor, state, viewer));
            }
        }
        return data;
    }

    static int feedCount(BackendState state, JsonObject user) {
        int count = 0;
        for (JsonObject feed : state.objects("feeds")) {
            if (str(user, "_id").equals(str(feed, "authorId")) && !"YES".equals(str(feed, "deleted"))) {
                count++;
            }
        }
        return count;
    }

    /** The target of a request: target (or user_id), the requesting user when empty. */
    private JsonObject target(Req req) {
        String id = req.has("target") ? req.s("target") : req.s("user_id");
        return id.isEmpty() ? req.user : state.user(id);
    }

    private Reply profileReply(Req req, boolean ownForm) {
        JsonObject user = target(req);
        if (user == null) {
            return main(404, "This profile does not exist.", null);
        }
        if (!ownForm) {
            recordProfileView(user, req.user);
        }
        return ok("", profile(user, req.user));
    }

    private void recordProfileView(JsonObject user, JsonObject viewer) {
        if (!str(user, "_id").equals(str(viewer, "_id"))) {
            JsonArray views = array(user, "profileViews");
            JsonObject view = new JsonObject();
            view.addProperty("viewerId", str(viewer, "_id"));
            view.addProperty("at", String.valueOf(state.now()));
            views.add(view);
        }
    }

    /** view_profile_v2 answers as a state call (status as text, the profile in data). */
    private Reply viewProfileState(Req req) {
        JsonObject user = target(req);
        if (user == null) {
            return text("404", "This profile does not exist.", null);
        }
        recordProfileView(user, req.user);
        JsonObject body = new JsonObject();
        body.addProperty("status", "200");
        body.addProperty("message", "");
        body.addProperty("eventLastUpdatedAt", state.lastUpdatedAt());
        body.add("data", profile(user, req.user));
        return Reply.json(200, body);
    }

    /** The target's post count and up to ten attendees to meet: most shared interests first, then same industry. */
    private Reply userInteraction(Req req) {
        JsonObject user = target(req);
        if (user == null) {
            return main(404, "This profile does not exist.", null);
        }
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject other : state.users()) {
            boolean blocked = other.has("isBlocked") && other.get("isBlocked").getAsBoolean();
            if (!blocked && !str(other, "_id").equals(str(user, "_id")) && !str(other, "_id").equals(req.userId())) {
                others.add(other);
            }
        }
        final JsonArray interests = user.has("intrests") ? user.getAsJsonArray("intrests") : new JsonArray();
        final String industry = str(user, "industry");
        others.sort((a, b) -> Integer.compare(affinity(b, interests, industry), affinity(a, interests, industry)));
        JsonArray recommended = new JsonArray();
        for (int i = 0; i < others.size() && i < 10; i++) {
            recommended.add(person(others.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("feedCount", String.valueOf(feedCount(state, user)));
        data.add("recomendedList", recommended);
        JsonArray mutual = new JsonArray();
        Set<String> viewerConnections = connections(req.user);
        for (String id : connections(user)) {
            JsonObject other = state.user(id);
            if (viewerConnections.contains(id) && other != null && !(other.has("isBlocked") && other.get("isBlocked").getAsBoolean())) {
                mutual.add(person(other));
            }
        }
        data.add("mutual", mutual);
        return ok("", data);
    }

    /** The ids of the people a user is connected with: by a chat, a meeting not declined or cancelled, or a shared business card. */
    private Set<String> connections(JsonObject user) {
        String id = str(user, "_id");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject chat : state.objects("chats")) {
            if (BackendState.contains(array(chat, "participants"), id)) {
                for (JsonElement participant : array(chat, "participants")) {
                    ids.add(participant.getAsString());
                }
            }
        }
        for (JsonObject meeting : state.objects("meetings")) {
            boolean open = !"DECLINED".equals(str(meeting, "status")) && !"CANCELLED".equals(str(meeting, "status"));
            if (open && (id.equals(str(meeting, "senderId")) || id.equals(str(meeting, "targetId")))) {
                ids.add(str(meeting, "senderId"));
                ids.add(str(meeting, "targetId"));
            }
        }
        for (JsonObject other : state.users()) {
            if (other.has("businessCards") && BackendState.contains(other.getAsJsonArray("businessCards"), id)
                    || user != null && user.has("businessCards") && BackendState.contains(user.getAsJsonArray("businessCards"), str(other, "_id"))) {
                ids.add(str(other, "_id"));
            }
        }
        ids.remove(id);
        return ids;
    }

    private static int affinity(JsonObject other, JsonArray interests, String industry) {
        int score = 0;
        if (other.has("intrests")) {
            for (JsonElement interest : other.getAsJsonArray("intrests")) {
                if (BackendState.contains(interests, interest.getAsString())) {
                    score += 2;
                }
            }
        }
        if (!industry.isEmpty() && industry.equalsIgnoreCase(str(other, "industry"))) {
            score++;
        }
        return score;
    }

    private Reply interestList(Req req) {
        String input = req.s("input").toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (JsonElement interest : state.list("interests")) {
            if (input.isEmpty() || interest.getAsString().toLowerCase(Locale.ROOT).contains(input)) {
                matches.add(interest.getAsString());
            }
        }
        int page = BackendState.intOf(req.s("current_page"), 0);
        JsonObject data = new JsonObject();
        if ("1".equals(req.s("isPaginate"))) {
            data.add("filterList", BackendState.strings(matches.subList(Math.min(page * INTEREST_PAGE, matches.size()), Math.min((page + 1) * INTEREST_PAGE, matches.size()))));
            data.addProperty("totalPages", BackendState.pages(matches.size(), INTEREST_PAGE));
        } else {
            data.add("filterList", BackendState.strings(matches));
            data.addProperty("totalPages", 1);
        }
        return ok("", data);
    }

    /**
     * on_board_v2 and edit_profile_v2: the fixed fields sent, the custom field values of info (a
     * JSON array of {id, default_field_id, value}), the interests of input (comma separated), and
     * for onboarding isBoardingComplete.
     */
    private Reply saveProfile(Req req, boolean onboarding) {
        JsonObject user = req.user;
        if (req.body.has("firstName") && req.s("firstName").isEmpty()) {
            return main(400, "The first name cannot be empty.", null);
        }
        // Every field is checked before any is stored.
        List<String[]> changes = new ArrayList<>();
        if (req.has("info") && req.s("info").startsWith("[")) {
            for (JsonElement element : JsonParser.parseString(req.s("info")).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                String fieldId = str(item, "id");
                if (fieldId.contains(":")) {
                    fieldId = fieldId.substring(0, fieldId.indexOf(':'));
                }
                JsonObject definition = state.find("profileFields", fieldId);
                String defaultId = definition != null ? str(definition, "defaultFieldId") : str(item, "default_field_id");
                String value = str(item, "value").trim();
                if (definition != null && "YES".equalsIgnoreCase(str(definition, "isMandatory")) && value.isEmpty()) {
                    return main(400, str(definition, "fieldName") + " is required.", null);
                }
                String key = fixedKey(defaultId);
                if (key != null) {
                    changes.add(new String[]{key, value, null});
                } else if (definition != null) {
                    changes.add(new String[]{fieldId, value, "custom"});
                }
            }
        }
        JsonObject values = object(user, "fieldValues");
        for (String[] change : changes) {
            (change[2] == null ? user : values).addProperty(change[0], change[1]);
        }
        String[][] fixed = {{"firstName", "firstName"}, {"lastName", "lastName"}, {"about", "about"}, {"designation", "designation"},
                {"organisation_name", "organisation_name"}, {"gender", "gender"}, {"country", "country"}, {"state", "state"}, {"city", "city"},
                {"facebook_url", "facebookUrl"}, {"twitter_url", "twitterUrl"}, {"linkdin_url", "linkdinUrl"}, {"phone", "phone"},
                {"industry", "industry"}, {"lookingfor", "lookingfor"}, {"offering", "offering"}};
        for (String[] pair : fixed) {
            if (req.body.has(pair[0]) && !req.body.get(pair[0]).isJsonNull()) {
                user.addProperty(pair[1], req.s(pair[0]));
            }
        }
        if (req.body.has("phone_code") && !req.body.get("phone_code").isJsonNull() && req.body.has("phone")) {
            user.addProperty("phoneCode", req.s("phone_code").replace("+", ""));
        }
        String step = req.s("step_number").toLowerCase(Locale.ROOT);
        if (req.body.has("input") && !req.body.get("input").isJsonNull() && (step.isEmpty() || step.contains("interest") || req.s("user_type").toLowerCase(Locale.ROOT).contains("interest"))) {
            JsonArray interests = new JsonArray();
            for (String interest : req.s("input").split(",")) {
                if (!interest.trim().isEmpty() && !BackendState.contains(interests, interest.trim())) {
                    interests.add(interest.trim());
                }
            }
            user.add("intrests", interests);
        }
        if (onboarding) {
            if (!step.isEmpty()) {
                user.addProperty("onBoardingStep", step);
            }
            if ("YES".equalsIgnoreCase(req.s("isBoardingComplete"))) {
                user.addProperty("onBoardingDone", "YES");
            }
        }
        state.touch();
        JsonObject data = profile(user, user);
        return ok(onboarding ? "Saved." : "Your profile has been updated.", data);
    }

    /** A picture as the part "image", or remove_profile_pic "Yes" to delete it. Served under profile/, profile/thumb/ and profile/orignal/. */
    private Reply profilePicture(Req req) {
        JsonObject user = req.user;
        JsonObject pictures = object(user, "profilePictures");
        JsonObject data = new JsonObject();
        if ("Yes".equalsIgnoreCase(req.s("remove_profile_pic"))) {
            pictures.addProperty("thumb", "");
            pictures.addProperty("orignal", "");
            data.addProperty("thumb", "");
            data.addProperty("orignal", "");
            state.touch();
            return ok("Your profile picture has been removed.", data);
        }
        Upload image = req.files.get("image");
        if (image == null || image.bytes.length == 0) {
            return main(400, "Please choose a picture.", null);
        }
        if (!looksLikeImage(image)) {
            return main(415, "Please choose a JPEG, PNG or GIF picture.", null);
        }
        String name = state.storeUpload("profile/", image);
        BackendServer.Upload stored = state.media("profile/" + name);
        state.putMedia("profile/thumb/" + name, stored);
        state.putMedia("profile/orignal/" + name, stored);
        pictures.addProperty("thumb", name);
        pictures.addProperty("orignal", name);
        data.addProperty("thumb", name);
        data.addProperty("orignal", name);
        state.touch();
        return ok("Your profile picture has been updated.", data);
    }

    static boolean looksLikeImage(Upload upload) {
        byte[] b = upload.bytes;
        boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean gif = b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
        boolean webp = b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
        return jpeg || png || gif || webp;
    }

    /** The file of a custom profile field; data.imageUrl is where it is served. */
    private Reply uploadFieldFile(Req req) {
        Upload file = req.files.get("image");
        if (file == null || file.bytes.length == 0) {
            return main(400, "Please choose a file.", null);
        }
        String name = state.storeUpload("files/", file);
        JsonObject data = new JsonObject();
        data.addProperty("imageUrl", state.baseUrl() + "files/" + name);
        data.addProperty("info", req.s("info"));
        return ok("The file has been uploaded.", data);
    }

    static String bookmarkType(String userType) {
        String type = userType.toUpperCase(Locale.ROOT);
        return type.startsWith("AGENDA") ? "AGENDA" : type;
    }

    private Reply bookmark(Req req) {
        String type = bookmarkType(req.s("user_type"));
        String id;
        String name;
        switch (type) {
            case "AGENDA":
                JsonObject session = state.find("agenda", req.s("agenda_id"));
                id = session == null ? null : str(session, "id");
                name = session == null ? "" : str(session, "name");
                break;
            case "ATTENDEE":
                JsonObject attendee = state.user(req.s("user_id"));
                id = attendee == null ? null : str(attendee, "_id");
                name = attendee == null ? "" : BackendState.fullName(attendee);
                break;
            case "SPEAKER":
                JsonObject speaker = null;
                for (JsonObject item : state.objects("speakers")) {
                    if (req.s("user_id").equals(str(item, "assign_id"))) {
                        speaker = item;
                    }
                }
                id = speaker == null ? null : str(speaker, "assign_id");
                name = speaker == null ? "" : BackendState.fullName(speaker);
                break;
            case "EXHIBITOR":
            case "SPONSOR":
                JsonObject company = state.find("EXHIBITOR".equals(type) ? "exhibitors" : "sponsors", req.s("user_id"));
                id = company == null ? null : str(company, "id");
                name = company == null ? "" : str(company, "name");
                break;
            default:
                return main(400, "Unknown bookmark type " + req.s("user_type") + ".", null);
        }
        if (id == null) {
            return main(404, "This item does not exist.", null);
        }
        JsonArray ids = array(object(req.user, "bookmarks"), type);
        boolean add = "YES".equalsIgnoreCase(req.s("bookmark"));
        if (add) {
            if (!BackendState.contains(ids, id)) {
                ids.add(id);
            }
        } else {
            BackendState.remove(ids, id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isFav", add ? "YES" : "NO");
        return ok(add ? name + " has been added to your favourites." : name + " has been removed from your favourites.", data);
    }

    /** A note about an attendee (target) or an item (noted_id with note_type); the text is message. */
    private Reply takeNote(Req req) {
        String key;
        if (req.has("target")) {
            JsonObject attendee = state.user(req.s("target"));
            if (attendee == null) {
                return main(404, "This profile does not exist.", null);
            }
            key = "ATTENDEE:" + str(attendee, "_id");
        } else if (req.has("noted_id")) {
            key = (req.has("note_type") ? req.s("note_type").toUpperCase(Locale.ROOT) : "AGENDA") + ":" + req.s("noted_id");
        } else {
            return main(400, "Nothing to take a note about.", null);
        }
        if (req.s("message").isEmpty()) {
            return main(400, "The note is empty.", null);
        }
        object(req.user, "notes").addProperty(key, req.s("message"));
        JsonObject data = new JsonObject();
        data.addProperty("note", req.s("message"));
        return ok("Your note has been saved.", data);
    }

    private Reply shareBusinessCard(Req req) {
        JsonObject attendee = state.user(req.s("target"));
        if (attendee == null) {
            return main(404, "This profile does not exist.", null);
        }
        if (str(attendee, "_id").equals(req.userId())) {
            return main(400, "You cannot share your business card with yourself.", null);
        }
        JsonArray cards = array(attendee, "businessCards");
        if (!BackendState.contains(cards, req.userId())) {
            cards.add(req.userId());
        }
        return ok("Your business card has been shared with " + BackendState.fullName(attendee) + ".", null);
    }

    private JsonObject settings(JsonObject user, String channel) {
        JsonObject all = object(user, "settings");
        String key = channel.isEmpty() ? "DESKTOP" : channel.toUpperCase(Locale.ROOT);
        if (!all.has(key)) {
            JsonObject defaults = new JsonObject();
            for (String setting : SETTING_KEYS) {
                defaults.addProperty(setting, true);
            }
            all.add(key, defaults);
        }
        return all.getAsJsonObject(key);
    }

    private Reply getSettings(Req req) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(settings(req.user, req.s("notificationType")).deepCopy());
        data.add("settings", list);
        return ok("", data);
    }

    private Reply updateSettings(Req req) {
        JsonObject settings = settings(req.user, req.s("notificationType"));
        for (String setting : SETTING_KEYS) {
            if (req.has(setting)) {
                settings.addProperty(setting, "YES".equalsIgnoreCase(req.s(setting)));
            }
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(settings.deepCopy());
        data.add("settings", list);
        return ok("Your notification settings have been saved.", data);
    }

    private Reply activityLog(Req req) {
        JsonObject entry = new JsonObject();
        entry.addProperty("pageType", req.s("user_type"));
        entry.addProperty("itemId", req.s("target"));
        entry.addProperty("action", req.s("action"));
        entry.addProperty("value", req.s("info"));
        entry.addProperty("at", String.valueOf(state.now()));
        array(req.user, "activity").add(entry);
        return ok("", null);
    }

    static List<String> csv(String text) {
        List<String> result = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return Collections.emptyList();
        }
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                result.add(part.trim());
            }
        }
        return result;
    }
}
