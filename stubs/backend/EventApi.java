// Stand-in for the event platform's backend: the event's state, agenda and sessions, speakers, sponsors, exhibitors, custom sections, comments, likes, ratings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * The state calls (status as text, the lists in data, paged by current_page from 0 when isPaginate
 * is "1", searched by input and filtered by custom_tag) and the session actions. Likes and
 * comments are kept by the id of what they are about (a session, a contest or an entry): the data
 * file's "likes" (id to user ids) and "comments".
 */
class EventApi {

    /** The event's settings under the preference names the app reads them by. */
    private static final String[][] PREFERENCES = {
            {"eventId", "EVENT_ID"}, {"organiserId", "ORGANISER_ID"}, {"apiKey", "API_KEY"},
            {"timezoneName", "TIMEZONE"}, {"dateFormat", "DATE_FORMAT"}, {"eventLogo", "EVENT_LOGO"},
            {"eventPath", "EVENT_PATH"}, {"themeColor", "THEME_COLOR"}, {"primaryColor", "PRIMARY_COLOR"},
            {"secondaryColor", "SECONDARY_COLOR"}, {"statusBarColor", "STATUS_BAR_COLOR"},
            {"isOtpLogin", "IS_OTP_LOGIN"}, {"otpType", "OTP_TYPE"}, {"otpIdType", "OTP_ID_TYPE"},
            {"otpIdLabel", "OTP_ID_LABEL"}, {"passwordLogin", "PASSWORD_LOGIN"},
            {"facebookLogin", "FACEBOOK_LOGIN"}, {"googleLogin", "GOOGLE_LOGIN"},
            {"linkedinLogin", "LINKEDIN_LOGIN"}, {"signUpEnabled", "SIGN_UP_ENABLED"},
            {"loginRequired", "LOGIN_REQUIRED"}, {"termsEnabled", "TERMS_ENABLED"},
            {"termsLink", "TERMS_LINK"}, {"onboardingEnabled", "ONBOARDING_ENABLED"},
            {"defaultCountry", "DEFAULT_COUNTRY"}, {"defaultPhoneCode", "DEFAULT_PHONE_CODE"},
            {"showCountdown", "SHOW_COUNTDOWN"}, {"showInfoData", "SHOW_INFO_DATA"}, {"chatEnabled", "CHAT_ENABLED"},
            {"ratingEnabled", "RATING_ENABLED"}, {"anonymousQuestion", "ANONYMOUS_QUESTION"},
            {"industryIsActive", "industry_is_active"}, {"industryName", "industry_name"},
            {"industryOnboardingTitle", "industry_onboarding_title"},
            {"interestIsActive", "interest_is_active"}, {"interestName", "interest_name"},
            {"interestOnboardingTitle", "interest_onboarding_title"},
            {"lookingForIsActive", "looking_for_is_active"}, {"lookingForName", "looking_for_name"},
            {"lookingForOnboardingTitle", "looking_for_onboarding_title"},
            {"offeringIsActive", "offering_is_active"}, {"offeringName", "offering_name"},
            {"offeringOnboardingTitle", "offering_onboarding_title"},
            {"industryIsMandatory", "isIndustryMandatory"}, {"interestIsMandatory", "isInterestMandatory"},
            {"lookingForIsMandatory", "isLookingForMandatory"},
            {"attendeeIsChatShow", "attendee_is_chat_show"}, {"attendeeIsMeetingShow", "attendee_is_meeting_show"},
            {"attendeeIsNoteListShow", "attendee_is_note_list_show"},
            {"attendeeIsBookmarkShow", "attendee_is_bookmark_show"},
            {"attendeeIsBusinessCardShow", "attendee_is_business_card_show"},
            {"attendeeIsSessionShow", "attendee_is_session_show"}
    };
    static final int PAGE = 10;
    /** Keys of the data file that are the backend's own bookkeeping, not part of what the app is sent. */
    private static final String[] INTERNAL = {"speakerIds", "sponsorIds", "exhibitorIds", "registrations", "registrationSeats",
            "ratings", "ownerId", "joined", "items", "products", "videos"};

    private final BackendState state;
    private final ChatApi chat;

    EventApi(BackendState state, ChatApi chat) {
        this.state = state;
        this.chat = chat;
    }

    void register(BackendServer server) {
        server.open("state_call", this::stateCall);
        server.browse("speaker_category_list", this::speakerCategories);
        server.browse("sponser_list", this::sponsors);
        server.browse("exhibitor_list", this::exhibitors);
        server.browse("attendee_list", this::attendees);
        server.route("product_interest", this::productInterest);
        server.browse("custom_section", this::customSection);
        server.browse("agenda_by_id", this::agendaById);
        server.route("agenda_register", this::register);
        server.route("agenda_unregister", this::unregister);
        server.route("agenda_reminder", this::reminder);
        server.route("agenda_join", this::join);
        server.route("get_session_join_url", this::joinUrl);
        server.route("like_feed", this::like);
        server.route("user_rating", this::rating);
        server.browse("paginate_comment", this::comments);
        server.route("create_commnent", this::createComment);
        server.browse("agenda_list", this::agendaList);
        server.route("edit_comment", this::editComment);
        server.route("delete_comment", this::deleteComment);
    }

    // ---------------------------------------------------------------- what the app is sent

    private static JsonObject copy(JsonObject item) {
        JsonObject copy = item.deepCopy();
        for (String key : INTERNAL) {
            copy.remove(key);
        }
        return copy;
    }

    private static int intValue(JsonObject item, String key) {
        return BackendState.intOf(str(item, key), 0);
    }

    static JsonObject sponsor(JsonObject sponsor, BackendState state, JsonObject viewer) {
        JsonObject json = copy(sponsor);
        json.addProperty("event_id", str(state.event(), "eventId"));
        json.addProperty("organiserId", str(state.event(), "organiserId"));
        json.addProperty("is_deactive", intValue(sponsor, "is_deactive"));
        json.addProperty("position", intValue(sponsor, "position"));
        json.addProperty("isFav", ProfileApi.isBookmarked(viewer, "SPONSOR", str(sponsor, "id")) ? "YES" : "NO");
        return json;
    }

    /** An attendee as the state and the attendee list send it, with the viewer's bookmark and note flags. */
    static JsonObject attendee(JsonObject user, BackendState state, JsonObject viewer) {
        JsonObject attendee = ProfileApi.person(user);
        attendee.addProperty("id", str(user, "_id"));
        attendee.addProperty("event_id", str(state.event(), "eventId"));
        attendee.addProperty("organiser_id", str(state.event(), "organiserId"));
        attendee.addProperty("is_deactive", 0);
        attendee.addProperty("about", str(user, "about"));
        attendee.addProperty("industry", str(user, "industry"));
        attendee.addProperty("lookingFor", str(user, "lookingfor"));
        attendee.addProperty("offering", str(user, "offering"));
        attendee.addProperty("activity_level", str(user, "activityLevel"));
        attendee.addProperty("feedCount", String.valueOf(ProfileApi.feedCount(state, user)));
        attendee.add("intrests", user.has("intrests") ? user.get("intrests").deepCopy() : new JsonArray());
        attendee.addProperty("isFav", ProfileApi.isBookmarked(viewer, "ATTENDEE", str(user, "_id")) ? "YES" : "NO");
        attendee.addProperty("note", viewer != null && !str(object(viewer, "notes"), "ATTENDEE:" + str(user, "_id")).isEmpty() ? "YES" : "NO");
        return attendee;
    }

    static JsonObject exhibitor(JsonObject exhibitor, BackendState state, JsonObject viewer) {
        JsonObject json = copy(exhibitor);
        json.addProperty("event_id", str(state.event(), "eventId"));
        json.addProperty("organiserId", str(state.event(), "organiserId"));
        json.addProperty("is_deactive", intValue(exhibitor, "is_deactive"));
        json.addProperty("position", intValue(exhibitor, "position"));
        json.addProperty("isFav", ProfileApi.isBookmarked(viewer, "EXHIBITOR", str(exhibitor, "id")) ? "YES" : "NO");
        JsonArray products = new JsonArray();
        for (JsonElement element : array(exhibitor, "products")) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            product.addProperty("isInterested", viewer != null && BackendState.contains(array(viewer, "productInterests"), str(product, "id")) ? "YES" : "NO");
            products.add(product);
        }
        json.add("productList", products);
        json.add("productVideos", exhibitor.has("videos") ? exhibitor.get("videos").deepCopy() : new JsonArray());
        return json;
    }

    private JsonObject speaker(JsonObject speaker, JsonObject viewer) {
        JsonObject json = copy(speaker);
        json.addProperty("isFav", ProfileApi.isBookmarked(viewer, "SPEAKER", str(speaker, "assign_id")) ? "YES" : "NO");
        json.addProperty("id", str(speaker, "assign_id"));
        json.addProperty("_id", str(speaker, "assign_id"));
        json.addProperty("event_id", str(state.event(), "eventId"));
        json.addProperty("organiserId", str(state.event(), "organiserId"));
        return json;
    }

    private JsonObject category(JsonObject category) {
        JsonObject json = copy(category);
        json.addProperty("event_id", str(state.event(), "eventId"));
        json.addProperty("organiserId", str(state.event(), "organiserId"));
        int count = 0;
        for (JsonObject speaker : state.objects("speakers")) {
            if (str(category, "id").equals(str(speaker, "categoryId"))) {
                count++;
            }
        }
        json.addProperty("speakerCount", String.valueOf(count));
        return json;
    }

    private JsonObject sectionItem(JsonObject item, JsonObject section) {
        JsonObject json = copy(item);
        json.addProperty("eventId", str(state.event(), "eventId"));
        json.addProperty("organiserId", str(state.event(), "organiserId"));
        json.addProperty("customSectionId", str(section, "customSectionId"));
        json.addProperty("customSectionTypeId", str(section, "sectionTypeId"));
        json.addProperty("isDeactive", intValue(item, "isDeactive"));
        json.addProperty("position", intValue(item, "position"));
        return json;
    }

    private List<String> likes(String id) {
        List<String> result = new ArrayList<>();
        JsonObject likes = object(dataRoot(), "likes");
        if (likes.has(id)) {
            for (JsonElement user : likes.getAsJsonArray(id)) {
                result.add(user.getAsString());
            }
        }
        return result;
    }

    private JsonObject dataRoot() {
        return state.root();
    }

    /** A session as the app stores it, with what the viewer did with it. */
    JsonObject agenda(JsonObject session, JsonObject viewer) {
        JsonObject json = copy(session);
        String id = str(session, "id");
        json.addProperty("_id", id);
        json.addProperty("eventId", str(state.event(), "eventId"));
        json.addProperty("organiserId", str(state.event(), "organiserId"));
        json.addProperty("isFav", ProfileApi.isBookmarked(viewer, "AGENDA", id) ? "YES" : "NO");
        String reminder = viewer == null ? "" : str(object(viewer, "reminders"), id);
        json.addProperty("reminder", reminder.isEmpty() ? "NO" : "YES");
        json.addProperty("duration", reminder.isEmpty() ? "" : reminder);
        List<String> likes = likes(id);
        json.addProperty("isLiked", viewer != null && likes.contains(str(viewer, "_id")) ? "YES" : "NO");
        json.addProperty("likeCount", String.valueOf(likes.size()));
        JsonObject ratings = object(session, "ratings");
        if (viewer != null && ratings.has(str(viewer, "_id"))) {
            json.addProperty("rating", ratings.get(str(viewer, "_id")).getAsFloat());
        } else {
            json.addProperty("rating", 0f);
        }
        if ("1".equals(str(session, "is_attendee_registration"))) {
            String status = registrationStatus(session, viewer);
            json.addProperty("is_registered", status.isEmpty() ? "NO" : "YES");
            json.addProperty("registration_status", status);
            json.addProperty("registration_limit", String.valueOf(seatsLeft(session)));
            if (!json.has("is_waitlist_registration")) {
                json.addProperty("is_waitlist_registration", "0");
            }
        } else {
            json.addProperty("is_registered", "NO");
            json.addProperty("registration_status", "");
        }
        JsonArray speakers = new JsonArray();
        for (JsonElement speakerId : array(session, "speakerIds")) {
            JsonObject speaker = findBy("speakers", "assign_id", speakerId.getAsString());
            if (speaker != null) {
                speakers.add(speaker(speaker, viewer));
            }
        }
        json.add("speakers", speakers);
        JsonArray sponsors = new JsonArray();
        for (JsonElement sponsorId : array(session, "sponsorIds")) {
            JsonObject sponsor = state.find("sponsors", sponsorId.getAsString());
            if (sponsor != null) {
                sponsors.add(sponsor(sponsor, state, viewer));
            }
        }
        json.add("sponsors", sponsors);
        JsonArray exhibitors = new JsonArray();
        for (JsonElement exhibitorId : array(session, "exhibitorIds")) {
            JsonObject exhibitor = state.find("exhibitors", exhibitorId.getAsString());
            if (exhibitor != null) {
                exhibitors.add(exhibitor(exhibitor, state, viewer));
            }
        }
        json.add("exhibitors", exhibitors);
        json.addProperty("commentCount", String.valueOf(commentsOf(id).size()));
        return json;
    }

    private JsonObject findBy(String list, String key, String value) {
        for (JsonObject item : state.objects(list)) {
            if (value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject item, String input, String customTag, String... keys) {
        String search = input.trim().toLowerCase(Locale.ROOT);
        if (!search.isEmpty()) {
            boolean found = false;
            for (String key : keys) {
                found |= str(item, key).toLowerCase(Locale.ROOT).contains(search);
            }
            if (!found) {
                return false;
            }
        }
        List<String> tags = ProfileApi.csv(customTag);
        if (tags.isEmpty()) {
            return true;
        }
        String own = str(item, "tags").toLowerCase(Locale.ROOT);
        for (String tag : tags) {
            if (own.contains(tag.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject stateBody(BackendState state, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "200");
        body.addProperty("message", "");
        body.addProperty("eventLastUpdatedAt", state.lastUpdatedAt());
        // A notice the organiser asks the app to show with every state reply (an update, an announcement).
        if (!str(state.event(), "noticeFlag").isEmpty()) {
            body.addProperty("flag", str(state.event(), "noticeFlag"));
            body.addProperty("title", str(state.event(), "noticeTitle"));
            body.addProperty("message", str(state.event(), "noticeMessage"));
            body.addProperty("link", str(state.event(), "noticeLink"));
            body.addProperty("buttonTitle", str(state.event(), "noticeButtonTitle"));
        }
        body.add("data", data);
        return body;
    }

    /** Adds the page of items asked for (all when isPaginate is not "1") under key, with totalPages. */
    private static void paged(JsonObject data, String key, List<JsonObject> items, Req req) {
        if ("1".equals(req.s("isPaginate"))) {
            int page = BackendState.intOf(req.s("current_page"), 0);
            data.add(key, BackendState.page(items, page, PAGE));
            data.addProperty("totalPages", BackendState.pages(items.size(), PAGE));
        } else {
            JsonArray all = new JsonArray();
            for (JsonObject item : items) {
                all.add(item);
            }
            data.add(key, all);
            data.addProperty("totalPages", items.isEmpty() ? 0 : 1);
        }
    }

    // ---------------------------------------------------------------- state calls

    /**
     * The event's whole state, for the app's start and refresh: its settings (and login setup),
     * banners, languages, menu sections, agenda, speakers, sponsors, exhibitors and attendees.
     */
    private Reply stateCall(Req req) {
        JsonObject data = new JsonObject();
        JsonObject setting = state.event().deepCopy();
        setting.remove("googleClientId");
        data.add("eventSetting", setting);
        JsonObject preferences = new JsonObject();
        for (String[] pair : PREFERENCES) {
            if (state.event().has(pair[0])) {
                preferences.add(pair[1], state.event().get(pair[0]));
            }
        }
        data.add("preferences", preferences);
        data.add("eventBanner", state.list("eventBanner").deepCopy());
        data.add("eventLanguage", state.list("eventLanguage").deepCopy());
        data.add("sections", state.list("sections").deepCopy());
        data.add("customTags", state.list("customTags").deepCopy());
        JsonArray agenda = new JsonArray();
        for (JsonObject session : state.objects("agenda")) {
            agenda.add(agenda(session, req.user));
        }
        data.add("agenda", agenda);
        JsonArray speakers = new JsonArray();
        for (JsonObject speaker : state.objects("speakers")) {
            speakers.add(speaker(speaker, req.user));
        }
        data.add("speakers", speakers);
        JsonArray categories = new JsonArray();
        for (JsonObject category : state.objects("speakerCategories")) {
            categories.add(category(category));
        }
        data.add("speakerCategories", categories);
        JsonArray sponsors = new JsonArray();
        for (JsonObject sponsor : state.objects("sponsors")) {
            sponsors.add(sponsor(sponsor, state, req.user));
        }
        data.add("sponsors", sponsors);
        JsonArray exhibitors = new JsonArray();
        for (JsonObject exhibitor : state.objects("exhibitors")) {
            exhibitors.add(exhibitor(exhibitor, state, req.user));
        }
        data.add("exhibitors", exhibitors);
        JsonArray attendees = new JsonArray();
        for (JsonObject user : state.users()) {
            if (!(user.has("isBlocked") && user.get("isBlocked").getAsBoolean())) {
                attendees.add(attendee(user, state, req.user));
            }
        }
        data.add("attendees", attendees);
        data.add("interests", state.list("interests").deepCopy());
        data.add("industries", state.list("industries").deepCopy());
        return Reply.json(200, stateBody(state, data));
    }

    private Reply speakerCategories(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject category : state.objects("speakerCategories")) {
            if (matches(category, req.s("input"), "", "categoryName")) {
                items.add(category(category));
            }
        }
        JsonObject data = new JsonObject();
        paged(data, "speakerCategories", items, req);
        return Reply.json(200, stateBody(state, data));
    }

    private Reply sponsors(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject sponsor : state.objects("sponsors")) {
            if (intValue(sponsor, "is_deactive") == 0 && matches(sponsor, req.s("input"), req.s("custom_tag"), "name", "category")) {
                items.add(sponsor(sponsor, state, req.user));
            }
        }
        items.sort((a, b) -> Integer.compare(intValue(a, "position"), intValue(b, "position")));
        JsonObject data = new JsonObject();
        paged(data, "sponsors", items, req);
        return Reply.json(200, stateBody(state, data));
    }

    /**
     * The event's attendees but the asking user, as in the state. The flags filter_people_viewed
     * (who viewed the user's profile), filter_my_connection (who shares a chat or a meeting with the
     * user), filter_my_favourites (bookmarked) and filter_active_users (signed in now) are "1" when
     * on; industry_ids, interests_ids, designation_ids and organisation_ids are JSON arrays of the
     * names picked. sort "1" puts the latest to join first, "2" orders by name, "3" by name backwards.
     */
    private Reply attendees(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject user : state.users()) {
            if (!(user.has("isBlocked") && user.get("isBlocked").getAsBoolean()) && !str(user, "_id").equals(req.userId())
                    && attendeeMatches(user, req)) {
                items.add(attendee(user, state, req.user));
            }
        }
        if ("1".equals(req.s("sort"))) {
            Collections.reverse(items);
        } else if ("2".equals(req.s("sort")) || "3".equals(req.s("sort"))) {
            items.sort((a, b) -> BackendState.fullName(a).compareToIgnoreCase(BackendState.fullName(b)));
            if ("3".equals(req.s("sort"))) {
                Collections.reverse(items);
            }
        }
        JsonObject data = new JsonObject();
        paged(data, "attendees", items, req);
        return Reply.json(200, stateBody(state, data));
    }

    private boolean attendeeMatches(JsonObject user, Req req) {
        String id = str(user, "_id");
        if ("1".equals(req.s("filter_people_viewed")) && !viewedBy(req.user, id)) {
            return false;
        }
        if ("1".equals(req.s("filter_my_connection")) && !connected(req.userId(), id)) {
            return false;
        }
        if ("1".equals(req.s("filter_my_favourites")) && !ProfileApi.isBookmarked(req.user, "ATTENDEE", id)) {
            return false;
        }
        if ("1".equals(req.s("filter_active_users")) && !state.hasSession(user)) {
            return false;
        }
        List<String> interests = picked(req.s("interests_ids"));
        boolean sharesInterest = interests.isEmpty();
        for (JsonElement interest : user.has("intrests") ? user.getAsJsonArray("intrests") : new JsonArray()) {
            sharesInterest |= interests.contains(interest.getAsString());
        }
        return sharesInterest && isPicked(req.s("industry_ids"), str(user, "industry"))
                && isPicked(req.s("designation_ids"), str(user, "designation"))
                && isPicked(req.s("organisation_ids"), str(user, "organisation_name"));
    }

    /** The names of a JSON array sent as text, none when empty. */
    private static List<String> picked(String names) {
        List<String> list = new ArrayList<>();
        if (!names.isEmpty()) {
            for (JsonElement name : JsonParser.parseString(names).getAsJsonArray()) {
                list.add(name.getAsString());
            }
        }
        return list;
    }

    private static boolean isPicked(String names, String value) {
        return picked(names).isEmpty() || picked(names).contains(value);
    }

    private static boolean viewedBy(JsonObject viewer, String id) {
        if (viewer != null && viewer.has("profileViews")) {
            for (JsonElement view : viewer.getAsJsonArray("profileViews")) {
                if (id.equals(str(view.getAsJsonObject(), "viewerId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean connected(String userId, String id) {
        for (JsonObject chat : state.objects("chats")) {
            if (BackendState.contains(array(chat, "participants"), userId) && BackendState.contains(array(chat, "participants"), id)) {
                return true;
            }
        }
        for (JsonObject meeting : state.objects("meetings")) {
            String sender = str(meeting, "senderId");
            String target = str(meeting, "targetId");
            if ((sender.equals(userId) && target.equals(id)) || (sender.equals(id) && target.equals(userId))) {
                return true;
            }
        }
        return false;
    }

    /** Exhibitors grouped by category (in the order their first one has), then by position. */
    private Reply exhibitors(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject exhibitor : state.objects("exhibitors")) {
            if (intValue(exhibitor, "is_deactive") == 0 && matches(exhibitor, req.s("input"), req.s("custom_tag"), "name", "category")) {
                items.add(exhibitor(exhibitor, state, req.user));
            }
        }
        items.sort((a, b) -> Integer.compare(intValue(a, "position"), intValue(b, "position")));
        List<String> categories = new ArrayList<>();
        for (JsonObject item : items) {
            String category = str(item, "category").toLowerCase(Locale.ROOT);
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        items.sort((a, b) -> Integer.compare(categories.indexOf(str(a, "category").toLowerCase(Locale.ROOT)),
                categories.indexOf(str(b, "category").toLowerCase(Locale.ROOT))));
        JsonObject data = new JsonObject();
        paged(data, "exhibitors", items, req);
        return Reply.json(200, stateBody(state, data));
    }

    /**
     * Marks (status "YES") or unmarks the user's interest in a product (id) of an exhibitor
     * (user_id); the interests are the user's "productInterests".
     */
    private Reply productInterest(Req req) {
        JsonObject exhibitor = state.find("exhibitors", req.s("user_id"));
        JsonObject product = null;
        if (exhibitor != null) {
            for (JsonElement element : array(exhibitor, "products")) {
                if (req.s("id").equals(str(element.getAsJsonObject(), "id"))) {
                    product = element.getAsJsonObject();
                }
            }
        }
        if (product == null) {
            return main(404, "This product does not exist.", null);
        }
        JsonArray interests = array(req.user, "productInterests");
        boolean interested = "YES".equalsIgnoreCase(req.s("status"));
        if (interested) {
            if (!BackendState.contains(interests, str(product, "id"))) {
                interests.add(str(product, "id"));
            }
        } else {
            BackendState.remove(interests, str(product, "id"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", interested ? "YES" : "NO");
        return ok(interested ? str(exhibitor, "name") + " will know that you are interested in " + str(product, "name") + "."
                : "You are no longer marked as interested in " + str(product, "name") + ".", data);
    }

    private Reply customSection(Req req) {
        JsonObject section = findBy("customSections", "customSectionId", req.s("custom_section_id"));
        if (section == null) {
            return BackendServer.text("404", "This section does not exist.", null);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : array(section, "items")) {
            JsonObject item = element.getAsJsonObject();
            if (intValue(item, "isDeactive") == 0 && matches(item, req.s("input"), req.s("custom_tag"), "name", "description")) {
                items.add(sectionItem(item, section));
            }
        }
        items.sort((a, b) -> Integer.compare(intValue(a, "position"), intValue(b, "position")));
        JsonObject data = new JsonObject();
        paged(data, "listCustomSection", items, req);
        data.addProperty("name", str(section, "name"));
        return Reply.json(200, stateBody(state, data));
    }

    private Reply agendaById(Req req) {
        JsonObject session = state.find("agenda", req.s("agenda_id"));
        if (session == null) {
            return BackendServer.text("404", "This session does not exist.", null);
        }
        JsonObject data = new JsonObject();
        JsonArray agenda = new JsonArray();
        agenda.add(agenda(session, req.user));
        data.add("agenda", agenda);
        return Reply.json(200, stateBody(state, data));
    }

    /** The event's sessions in the order they start, with what the user did with each. */
    private Reply agendaList(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject session : state.objects("agenda")) {
            items.add(agenda(session, req.user));
        }
        items.sort((a, b) -> Long.compare(Long.parseLong(str(a, "startTimeMilli")), Long.parseLong(str(b, "startTimeMilli"))));
        JsonArray agenda = new JsonArray();
        for (JsonObject item : items) {
            agenda.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("agenda", agenda);
        return Reply.json(200, stateBody(state, data));
    }

    // ---------------------------------------------------------------- session actions

    private JsonObject session(Req req) {
        return state.find("agenda", req.s("agenda_id"));
    }

    private static String registrationStatus(JsonObject session, JsonObject user) {
        if (user == null) {
            return "";
        }
        for (JsonElement element : array(session, "registrations")) {
            JsonObject registration = element.getAsJsonObject();
            if (str(user, "_id").equals(str(registration, "userId"))) {
                return str(registration, "status");
            }
        }
        return "";
    }

    private static int seatsLeft(JsonObject session) {
        if (!session.has("registrationSeats")) {
            return 0;
        }
        int accepted = 0;
        for (JsonElement element : array(session, "registrations")) {
            if ("ACCEPTED".equals(str(element.getAsJsonObject(), "status"))) {
                accepted++;
            }
        }
        return Math.max(0, session.get("registrationSeats").getAsInt() - accepted);
    }

    private Reply register(Req req) {
        JsonObject session = session(req);
        if (session == null) {
            return main(404, "This session does not exist.", null);
        }
        if (!"1".equals(str(session, "is_attendee_registration"))) {
            return main(400, "This session needs no registration.", null);
        }
        String current = registrationStatus(session, req.user);
        if (!current.isEmpty() && !"REJECTED".equals(current)) {
            return main(409, "You have already registered for " + str(session, "name") + ".", statusData(current));
        }
        long now = state.now();
        if (session.has("registration_start_time_milli") && now < Long.parseLong(str(session, "registration_start_time_milli"))) {
            return main(400, "Registration has not opened yet.", null);
        }
        if (session.has("registration_end_time_milli") && now > Long.parseLong(str(session, "registration_end_time_milli"))) {
            return main(400, "Registration has closed.", null);
        }
        String status;
        if (!session.has("registrationSeats") || seatsLeft(session) > 0) {
            status = "ACCEPTED";
        } else if ("1".equals(str(session, "is_waitlist_registration"))) {
            status = "PENDING";
        } else {
            return main(409, str(session, "name") + " is full.", null);
        }
        JsonArray registrations = array(session, "registrations");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (req.userId().equals(str(registrations.get(i).getAsJsonObject(), "userId"))) {
                registrations.remove(i);
            }
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("userId", req.userId());
        registration.addProperty("status", status);
        registrations.add(registration);
        state.touch();
        return ok("ACCEPTED".equals(status) ? "You are registered for " + str(session, "name") + "."
                : "The session is full. You are on the waiting list for " + str(session, "name") + ".", statusData(status));
    }

    private static JsonObject statusData(String status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        return data;
    }

    private Reply unregister(Req req) {
        JsonObject session = session(req);
        if (session == null) {
            return main(404, "This session does not exist.", null);
        }
        String current = registrationStatus(session, req.user);
        if (current.isEmpty()) {
            return main(400, "You are not registered for " + str(session, "name") + ".", null);
        }
        if ("ACCEPTED".equals(current) && "0".equals(str(session, "is_let_unregister"))) {
            return main(403, "Registrations for " + str(session, "name") + " cannot be cancelled.", null);
        }
        JsonArray registrations = array(session, "registrations");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (req.userId().equals(str(registrations.get(i).getAsJsonObject(), "userId"))) {
                registrations.remove(i);
            }
        }
        // The first one waiting gets the seat.
        if ("ACCEPTED".equals(current)) {
            for (JsonElement element : registrations) {
                JsonObject waiting = element.getAsJsonObject();
                if ("PENDING".equals(str(waiting, "status")) && seatsLeft(session) > 0) {
                    waiting.addProperty("status", "ACCEPTED");
                }
            }
        }
        state.touch();
        return ok("Your registration for " + str(session, "name") + " has been cancelled.", statusData(""));
    }

    private Reply reminder(Req req) {
        JsonObject session = session(req);
        if (session == null) {
            return main(404, "This session does not exist.", null);
        }
        String duration = req.s("duration");
        JsonObject reminders = object(req.user, "reminders");
        JsonObject data = new JsonObject();
        if (duration.isEmpty() || "NO".equalsIgnoreCase(duration)) {
            reminders.remove(str(session, "id"));
            data.addProperty("reminder", "NO");
            return ok("The reminder for " + str(session, "name") + " has been removed.", data);
        }
        int minutes = BackendState.intOf(duration, -1);
        if (minutes <= 0) {
            return main(400, "Please choose when to be reminded.", null);
        }
        reminders.addProperty(str(session, "id"), String.valueOf(minutes));
        data.addProperty("reminder", "YES");
        data.addProperty("duration", String.valueOf(minutes));
        return ok("We will remind you " + minutes + " minutes before " + str(session, "name") + ".", data);
    }

    private Reply join(Req req) {
        JsonObject session = session(req);
        if (session == null) {
            return main(404, "This session does not exist.", null);
        }
        JsonArray joined = array(session, "joined");
        if (!BackendState.contains(joined, req.userId())) {
            joined.add(req.userId());
        }
        return ok("", null);
    }

    /** The link to join a streamed session: its stream link with a personal token as "tk". */
    private Reply joinUrl(Req req) {
        JsonObject session = findBy("agenda", "webinar_id", req.s("webinar_id"));
        if (session == null || req.s("webinar_id").isEmpty()) {
            return main(404, "This session has no online room.", null);
        }
        String status = registrationStatus(session, req.user);
        if ("1".equals(str(session, "is_attendee_registration")) && !"ACCEPTED".equals(status)) {
            return main(403, "Please register for " + str(session, "name") + " first.", null);
        }
        long now = state.now();
        if (now > Long.parseLong(str(session, "endTimeMilli"))) {
            return main(400, str(session, "name") + " has ended.", null);
        }
        JsonObject data = new JsonObject();
        String link = str(session, "stream_link");
        data.addProperty("join_url", link + (link.contains("?") ? "&" : "?") + "tk=" + state.randomToken().substring(0, 16));
        return ok("", data);
    }

    /** Likes or unlikes a session, a contest or an entry by its id (feedId); isLike "YES" or "NO". */
    private Reply like(Req req) {
        String id = req.s("feedId");
        if (state.find("agenda", id) == null && state.find("contests", id) == null && state.find("feeds", id) == null) {
            return main(404, "This post does not exist.", null);
        }
        JsonArray likes = array(object(dataRoot(), "likes"), id);
        boolean like = !"NO".equalsIgnoreCase(req.s("isLike")) && !"0".equals(req.s("isLike"));
        if (like) {
            if (!BackendState.contains(likes, req.userId())) {
                likes.add(req.userId());
            }
        } else {
            BackendState.remove(likes, req.userId());
        }
        JsonObject data = new JsonObject();
        data.addProperty("likes", String.valueOf(likes.size()));
        data.addProperty("isLike", like ? "YES" : "NO");
        data.addProperty("count", String.valueOf(likes.size()));
        return ok("", data);
    }

    private Reply rating(Req req) {
        JsonObject session = state.find("agenda", req.s("user_type_id"));
        if (session == null) {
            return main(404, "This session does not exist.", null);
        }
        if ("0".equals(str(session, "is_rating"))) {
            return main(400, "Ratings are closed for " + str(session, "name") + ".", null);
        }
        float rating;
        try {
            rating = Float.parseFloat(req.s("rating"));
        } catch (NumberFormatException e) {
            return main(400, "Please choose a rating.", null);
        }
        if (rating < 0 || rating > 5) {
            return main(400, "A rating is from 1 to 5.", null);
        }
        object(session, "ratings").addProperty(req.userId(), rating);
        JsonObject data = new JsonObject();
        data.addProperty("rating", rating);
        return ok("Thank you for rating " + str(session, "name") + ".", data);
    }

    // ---------------------------------------------------------------- comments

    List<JsonObject> commentsOf(String feedId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : state.objects("comments")) {
            if (feedId.equals(str(comment, "feedId"))) {
                result.add(comment);
            }
        }
        return result;
    }

    /** A comment as the app shows it: newest first lists, the author hidden when anonymous. */
    static JsonObject comment(JsonObject comment, BackendState state, JsonObject viewer) {
        JsonObject json = BackendState.pick(comment, "_id", "feedId", "comment", "localCreatedAt", "is_anonymous");
        JsonObject author = state.user(str(comment, "userId"));
        if (author != null && !"YES".equals(str(comment, "is_anonymous"))) {
            json.add("user", ProfileApi.person(author));
        } else {
            JsonObject anonymous = new JsonObject();
            anonymous.addProperty("_id", "");
            anonymous.addProperty("firstName", "Anonymous");
            anonymous.addProperty("lastName", "");
            anonymous.add("profilePictures", ProfileApi.pictures(new JsonObject()));
            json.add("user", anonymous);
        }
        JsonArray likes = array(comment, "likedBy");
        json.addProperty("likes", likes.size());
        json.addProperty("isLiked", viewer != null && BackendState.contains(likes, str(viewer, "_id")) ? "YES" : "NO");
        return json;
    }

    private Reply comments(Req req) {
        String feedId = req.s("feedId");
        if (state.find("agenda", feedId) == null) {
            return main(404, "This session does not exist.", null);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : commentsOf(feedId)) {
            items.add(0, comment(comment, state, req.user));
        }
        if ("2".equals(req.s("sort"))) {
            items.sort((a, b) -> Integer.compare(b.get("likes").getAsInt(), a.get("likes").getAsInt()));
        }
        int page = BackendState.intOf(req.s("current_page"), 0);
        JsonObject data = new JsonObject();
        data.add("comments", BackendState.page(items, page, PAGE));
        data.addProperty("totalPages", BackendState.pages(items.size(), PAGE));
        data.addProperty("userRole", str(req.user, "userRole"));
        return ok("", data);
    }

    /** A question on a session; everyone connected hears it as "sendNewCommentSocketResponse". */
    private Reply createComment(Req req) {
        JsonObject session = state.find("agenda", req.s("feedId"));
        if (session == null) {
            return main(404, "This session does not exist.", null);
        }
        if ("0".equals(str(session, "isShowQuestion"))) {
            return main(403, "Questions are closed for " + str(session, "name") + ".", null);
        }
        if (req.s("comment").isEmpty()) {
            return main(400, "Please write your question.", null);
        }
        boolean anonymous = "YES".equalsIgnoreCase(req.s("is_anonymous"));
        if (anonymous && !"YES".equalsIgnoreCase(str(state.event(), "anonymousQuestion"))) {
            return main(403, "Anonymous questions are not allowed.", null);
        }
        JsonObject comment = newComment(req, session);
        comment.addProperty("is_anonymous", anonymous ? "YES" : "NO");
        JsonObject json = comment(comment, state, req.user);
        JsonObject payload = json.deepCopy();
        payload.addProperty("event_name", "new_question");
        JsonObject event = new JsonObject();
        event.add("response", payload);
        chat.broadcast("sendNewCommentSocketResponse", event);
        return ok("Your question has been posted.", created(comment));
    }

    /** The user's own question on a session, found by commentId; null when there is none. */
    private JsonObject ownComment(Req req) {
        for (JsonObject comment : state.objects("comments")) {
            if (str(comment, "_id").equals(req.s("commentId")) && state.find("agenda", str(comment, "feedId")) != null) {
                return req.userId().equals(str(comment, "userId")) ? comment : null;
            }
        }
        return null;
    }

    /** Changes the text of the user's own question on a session. */
    private Reply editComment(Req req) {
        JsonObject comment = ownComment(req);
        if (comment == null) {
            return main(404, "This question does not exist.", null);
        }
        if (req.s("comment").trim().isEmpty()) {
            return main(400, "Please write your question.", null);
        }
        comment.addProperty("comment", req.s("comment").trim());
        return ok("Your question has been updated.", created(comment));
    }

    /** Deletes the user's own question; everyone connected hears it as "delete_agenda_comment". */
    private Reply deleteComment(Req req) {
        JsonObject comment = ownComment(req);
        if (comment == null) {
            return main(404, "This question does not exist.", null);
        }
        JsonArray comments = state.list("comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (str(comments.get(i).getAsJsonObject(), "_id").equals(str(comment, "_id"))) {
                comments.remove(i);
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("event_name", "delete_agenda_comment");
        payload.addProperty("commentId", str(comment, "_id"));
        payload.addProperty("feedId", str(comment, "feedId"));
        JsonObject event = new JsonObject();
        event.add("response", payload);
        chat.broadcast("sendNewCommentSocketResponse", event);
        return ok("Your question has been deleted.", null);
    }

    /** What a reply says about a new comment: its id (slotid) and time. */
    static JsonObject created(JsonObject comment) {
        JsonObject data = new JsonObject();
        data.addProperty("_id", str(comment, "_id"));
        data.addProperty("slotid", str(comment, "_id"));
        data.addProperty("info", str(comment, "comment"));
        data.addProperty("localCreatedAt", str(comment, "localCreatedAt"));
        data.addProperty("likes", "0");
        return data;
    }

    JsonObject newComment(Req req, JsonObject about) {
        JsonObject comment = new JsonObject();
        comment.addProperty("_id", state.newId("cm"));
        comment.addProperty("feedId", about.has("id") ? str(about, "id") : str(about, "_id"));
        comment.addProperty("userId", req.userId());
        comment.addProperty("comment", req.s("comment"));
        comment.addProperty("localCreatedAt", String.valueOf(state.now()));
        state.list("comments").add(comment);
        return comment;
    }
}
