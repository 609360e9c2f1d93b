// Stand-in for the event platform's backend: contests, their entries (text, link, photo, video, poll), comments, likes, pins, reports and poll votes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Upload;

import static backend.BackendServer.main;
import static backend.BackendServer.ok;
import static backend.BackendState.array;
import static backend.BackendState.object;
import static backend.BackendState.str;

/**
 * Contests are the data file's "contests" (contestType ENTRY: attendees post entries; RESPONSE:
 * they respond with comments); entries its "feeds" (authorId, contestId, feedType DISCUSSION,
 * LINKS, PHOTO, SELFIE, VIDEO or POLLS, poll options and "votes" by user). Uploaded entry media is
 * served under contest/&lt;eventId&gt;/ (videos under contest/&lt;eventId&gt;/videos/, their
 * thumbnails under contest/&lt;eventId&gt;/videos/thumb/). The contest's owner and users whose
 * userRole is MODERATOR or ORGANISER may pin and remove any entry.
 */
class ContestApi {
    private final BackendState state;
    private final EventApi events;
    private final ChatApi chat;

    ContestApi(BackendState state, EventApi events, ChatApi chat) {
        this.state = state;
        this.events = events;
        this.chat = chat;
    }

    void register(BackendServer server) {
        server.route("contest_list", this::contests);
        server.route("contest_by_id", this::contest);
        server.route("contest_feed_by_id", this::entry);
        server.route("create_contest_feed", this::createEntry);
        server.route("create_contest_feed_comment", this::createComment);
        server.route("paginate_contest_feed_comment", this::comments);
        server.route("like_contest_feed", this::like);
        server.route("pin_post", this::pin);
        server.route("delete_contest_feed", this::delete);
        server.route("report_feed", this::report);
        server.route("poll_vote", this::vote);
        server.route("feed_like_list", this::likers);
        server.route("delete_contest_feed_comment", this::deleteComment);
    }

    private List<String> likes(String id) {
        List<String> result = new ArrayList<>();
        JsonObject likes = object(state.root(), "likes");
        if (likes.has(id)) {
            for (JsonElement user : likes.getAsJsonArray(id)) {
                result.add(user.getAsString());
            }
        }
        return result;
    }

    private boolean moderates(JsonObject user, JsonObject contest) {
        String role = str(user, "userRole").toUpperCase(Locale.ROOT);
        return str(user, "_id").equals(str(contest, "ownerId")) || "MODERATOR".equals(role) || "ORGANISER".equals(role);
    }

    /** The user's role as the contest's screens see it: MODERATOR for those who may pin and remove entries. */
    private String roleIn(JsonObject user, JsonObject contest) {
        return user != null && moderates(user, contest) ? "MODERATOR" : str(user, "userRole");
    }

    private List<JsonObject> entries(String contestId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject feed : state.objects("feeds")) {
            if (contestId.equals(str(feed, "contestId")) && !"YES".equals(str(feed, "deleted"))) {
                result.add(feed);
            }
        }
        return result;
    }

    private static String percent(int part, int total) {
        if (total == 0) {
            return "0";
        }
        double value = part * 100.0 / total;
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    /** The poll's share of votes per option id. */
    private JsonObject pollResults(JsonObject feed) {
        JsonObject votes = object(feed, "votes");
        int total = 0;
        for (String voter : votes.keySet()) {
            total += votes.getAsJsonArray(voter).size();
        }
        JsonObject results = new JsonObject();
        for (JsonElement element : array(feed, "option")) {
            String optionId = str(element.getAsJsonObject(), "_id");
            results.addProperty(optionId, percent(hits(feed, optionId), total));
        }
        return results;
    }

    private int hits(JsonObject feed, String optionId) {
        int hits = 0;
        JsonObject votes = object(feed, "votes");
        for (String voter : votes.keySet()) {
            if (BackendState.contains(votes.getAsJsonArray(voter), optionId)) {
                hits++;
            }
        }
        return hits;
    }

    /** An entry as the app shows it to viewer. */
    private JsonObject entryJson(JsonObject feed, JsonObject viewer) {
        JsonObject json = feed.deepCopy();
        json.remove("votes");
        json.remove("reports");
        json.remove("authorId");
        String id = str(feed, "_id");
        JsonObject author = state.user(str(feed, "authorId"));
        json.add("userId", author == null ? new JsonObject() : ProfileApi.person(author));
        json.addProperty("user_id", str(feed, "authorId"));
        List<String> likes = likes(id);
        json.addProperty("likes", String.valueOf(likes.size()));
        json.addProperty("isLiked", viewer != null && likes.contains(str(viewer, "_id")) ? "YES" : "NO");
        JsonArray likedBy = new JsonArray();
        for (String user : likes) {
            JsonObject liker = state.user(user);
            if (liker != null) {
                likedBy.add(BackendState.pick(liker, "_id", "firstName", "lastName"));
            }
        }
        json.add("likedBy", likedBy);
        json.addProperty("commentCount", String.valueOf(events.commentsOf(id).size()));
        json.addProperty("isPinned", "YES".equals(str(feed, "isPinned")) ? "YES" : "NO");
        json.addProperty("isWinner", BackendState.intOf(str(feed, "isWinner"), 0));
        if ("POLLS".equals(str(feed, "feedType"))) {
            JsonArray options = new JsonArray();
            JsonArray selected = new JsonArray();
            JsonArray results = new JsonArray();
            JsonArray mine = viewer == null ? new JsonArray() : array(object(feed.deepCopy(), "votes"), str(viewer, "_id"));
            JsonObject shares = pollResults(feed);
            List<String> labels = new ArrayList<>();
            for (JsonElement element : array(feed, "option")) {
                JsonObject option = element.getAsJsonObject().deepCopy();
                String optionId = str(option, "_id");
                option.addProperty("hits", String.valueOf(hits(feed, optionId)));
                options.add(option);
                labels.add(str(option, "title"));
                JsonObject choice = new JsonObject();
                choice.addProperty("_id", optionId);
                choice.addProperty("value", BackendState.contains(mine, optionId) ? "YES" : "NO");
                selected.add(choice);
                JsonObject result = new JsonObject();
                result.addProperty("_id", optionId);
                result.addProperty("value", str(shares, optionId));
                results.add(result);
            }
            json.add("option", options);
            json.add("selectedOptions", selected);
            json.add("pollResult", results);
            json.addProperty("pollCommaSperatedOption", String.join(",", labels));
        }
        return json;
    }

    private JsonObject contestJson(JsonObject contest, JsonObject viewer) {
        JsonObject json = contest.deepCopy();
        json.remove("ownerId");
        String id = str(contest, "_id");
        JsonObject owner = state.user(str(contest, "ownerId"));
        json.add("userId", owner == null ? new JsonObject() : ProfileApi.person(owner));
        List<String> likes = likes(id);
        json.addProperty("likes", String.valueOf(likes.size()));
        json.addProperty("isLiked", viewer != null && likes.contains(str(viewer, "_id")) ? "YES" : "NO");
        List<JsonObject> comments = events.commentsOf(id);
        json.addProperty("commentCount", String.valueOf(comments.size()));
        boolean commented = false;
        for (JsonObject comment : comments) {
            commented |= str(comment, "userId").equals(str(viewer, "_id"));
        }
        json.addProperty("isCommented", commented ? "YES" : "NO");
        boolean posted = false;
        for (JsonObject feed : entries(id)) {
            posted |= str(feed, "authorId").equals(str(viewer, "_id"));
        }
        json.addProperty("isPosted", posted ? "YES" : "NO");
        json.addProperty("isAttachmentMandatory", BackendState.intOf(str(contest, "isAttachmentMandatory"), 0));
        json.addProperty("isAttendeeCanComment", BackendState.intOf(str(contest, "isAttendeeCanComment"), 0));
        json.addProperty("isMultipleEntries", BackendState.intOf(str(contest, "isMultipleEntries"), 0));
        return json;
    }

    /** The event's contests, those still open first, then by start. */
    private Reply contests(Req req) {
        List<JsonObject> contests = new ArrayList<>(state.objects("contests"));
        long now = state.now();
        contests.sort((a, b) -> {
            int open = Boolean.compare(now > Long.parseLong(str(a, "endMili")), now > Long.parseLong(str(b, "endMili")));
            return open != 0 ? open : Long.compare(Long.parseLong(str(a, "startMili")), Long.parseLong(str(b, "startMili")));
        });
        JsonArray list = new JsonArray();
        for (JsonObject contest : contests) {
            list.add(contestJson(contest, req.user));
        }
        JsonObject data = new JsonObject();
        data.add("contests", list);
        return ok("", data);
    }

    /** The people who liked a session, a contest or an entry (feedId). */
    private Reply likers(Req req) {
        String id = req.s("feedId");
        if (state.find("agenda", id) == null && state.find("contests", id) == null && feed(req) == null) {
            return main(404, "This post has been removed.", null);
        }
        JsonArray people = new JsonArray();
        for (String user : likes(id)) {
            JsonObject liker = state.user(user);
            if (liker != null) {
                people.add(BackendState.pick(liker, "_id", "firstName", "lastName"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("likedBy", people);
        return ok("", data);
    }

    /** Removes a comment (id) on a contest or an entry: its author's, or any for the contest's moderators. */
    private Reply deleteComment(Req req) {
        JsonObject comment = state.find("comments", req.s("id"));
        if (comment == null) {
            return main(404, "This comment has been removed.", null);
        }
        JsonObject about = state.find("feeds", str(comment, "feedId"));
        JsonObject contest = state.find("contests", about != null ? str(about, "contestId") : str(comment, "feedId"));
        if (!str(comment, "userId").equals(req.userId()) && (contest == null || !moderates(req.user, contest))) {
            return main(403, "You can only remove your own comments.", null);
        }
        JsonArray comments = state.list("comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i) == comment) {
                comments.remove(i);
            }
        }
        return ok("The comment has been removed.", null);
    }

    /** A contest with a page of its entries (pinned first; sort "1" newest, "2" most liked) and of the comments on it. */
    private Reply contest(Req req) {
        JsonObject contest = state.find("contests", req.s("contestId"));
        if (contest == null) {
            return main(404, "This contest does not exist.", null);
        }
        String sort = req.s("sort");
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonObject feed : entries(str(contest, "_id"))) {
            feeds.add(entryJson(feed, req.user));
        }
        feeds.sort((a, b) -> {
            int pinned = Boolean.compare("YES".equals(str(b, "isPinned")), "YES".equals(str(a, "isPinned")));
            if (pinned != 0) {
                return pinned;
            }
            if ("2".equals(sort)) {
                int liked = Integer.compare(BackendState.intOf(str(b, "likes"), 0), BackendState.intOf(str(a, "likes"), 0));
                if (liked != 0) {
                    return liked;
                }
            }
            return Long.compare(Long.parseLong(str(b, "localCreatedAt")), Long.parseLong(str(a, "localCreatedAt")));
        });
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : events.commentsOf(str(contest, "_id"))) {
            comments.add(0, EventApi.comment(comment, state, req.user));
        }
        int page = BackendState.intOf(req.s("current_page"), 0);
        JsonObject data = new JsonObject();
        data.add("contestInfo", contestJson(contest, req.user));
        data.add("feeds", BackendState.page(feeds, page, EventApi.PAGE));
        data.add("comments", BackendState.page(comments, page, EventApi.PAGE));
        data.addProperty("totalPages", Math.max(BackendState.pages(feeds.size(), EventApi.PAGE), BackendState.pages(comments.size(), EventApi.PAGE)));
        data.addProperty("userRole", roleIn(req.user, contest));
        return ok("", data);
    }

    private JsonObject feed(Req req) {
        JsonObject feed = state.find("feeds", req.s("feedId"));
        return feed == null || "YES".equals(str(feed, "deleted")) ? null : feed;
    }

    private Reply entry(Req req) {
        JsonObject feed = feed(req);
        if (feed == null) {
            return main(404, "This post has been removed.", null);
        }
        JsonObject data = new JsonObject();
        data.add("feed", entryJson(feed, req.user));
        JsonObject contest = state.find("contests", str(feed, "contestId"));
        data.addProperty("userRole", contest == null ? str(req.user, "userRole") : roleIn(req.user, contest));
        return ok("", data);
    }

    /**
     * A new entry: contestId, feedType, info, and by type url/title/description (LINKS), the file
     * as part "image" or "video" (PHOTO, SELFIE, VIDEO; a video's thumbnail as part "thumb"), a
     * YouTube video id as "video" with imageUrl its thumbnail (VIDEO), or pollQuestion, options
     * (comma separated), pollType, pollStartMilli, pollEndMilli (POLLS). When the contest makes an
     * attachment mandatory, the entry must carry one of a type its attachmentType lists.
     */
    private Reply createEntry(Req req) {
        JsonObject contest = state.find("contests", req.s("contestId"));
        if (contest == null) {
            return main(404, "This contest does not exist.", null);
        }
        long now = state.now();
        if (now < Long.parseLong(str(contest, "startMili"))) {
            return main(400, "This contest has not started yet.", null);
        }
        if (now > Long.parseLong(str(contest, "endMili"))) {
            return main(400, "This contest has ended.", null);
        }
        if (BackendState.intOf(str(contest, "isMultipleEntries"), 0) == 0) {
            for (JsonObject feed : entries(str(contest, "_id"))) {
                if (str(feed, "authorId").equals(req.userId())) {
                    return main(409, "You have already taken part in this contest.", null);
                }
            }
        }
        String type = req.s("feedType").toUpperCase(Locale.ROOT);
        String info = req.s("info");
        int max = BackendState.intOf(str(contest, "maxChar"), 0);
        int min = BackendState.intOf(str(contest, "minChar"), 0);
        if (max > 0 && info.length() > max) {
            return main(400, "Please write at most " + max + " characters.", null);
        }
        if (info.length() < min) {
            return main(400, "Please write at least " + min + " characters.", null);
        }
        Upload file = req.files.isEmpty() ? null : req.files.getOrDefault("image", req.files.getOrDefault("video", req.files.values().iterator().next()));
        boolean video = file != null && (file.contentType != null && file.contentType.startsWith("video") || file.fileName != null && file.fileName.toLowerCase(Locale.ROOT).matches(".*\\.(mp4|mov|3gp|mkv|webm)"));
        if (video) {
            type = "VIDEO";
        } else if (file != null && !"SELFIE".equals(type)) {
            type = "PHOTO";
        }
        boolean attached = file != null || "VIDEO".equals(type) && req.has("video");
        if (BackendState.intOf(str(contest, "isAttachmentMandatory"), 0) == 1
                && (!attached || !str(contest, "attachmentType").toUpperCase(Locale.ROOT).contains(type))) {
            return main(400, "Please attach a photo or a video.", null);
        }
        JsonObject feed = new JsonObject();
        String contestId = str(contest, "_id");
        String folder = "contest/" + str(state.event(), "eventId") + "/";
        feed.addProperty("_id", state.newId("fd"));
        feed.addProperty("contestId", contestId);
        feed.addProperty("authorId", req.userId());
        feed.addProperty("info", info);
        feed.addProperty("localCreatedAt", String.valueOf(now));
        feed.addProperty("isPinned", "NO");
        feed.addProperty("isWinner", 0);
        feed.addProperty("uploadId", req.s("uploadId"));
        if (file != null && video) {
            String name = state.storeUpload(folder + "videos/", file);
            String thumbName = name.replaceAll("\\.[^.]+$", ".jpg");
            feed.addProperty("video", name);
            feed.addProperty("videoSubType", req.has("videoSubType") ? req.s("videoSubType") : "NATIVE");
            feed.addProperty("imageUrl", thumbName);
            Upload thumb = req.files.get("thumb");
            if (thumb != null) {
                state.putMedia(folder + "videos/thumb/" + thumbName, thumb);
            }
        } else if (file != null) {
            if (!ProfileApi.looksLikeImage(file)) {
                return main(415, "Please choose a JPEG, PNG or GIF picture.", null);
            }
            String name = state.storeUpload(folder, file);
            JsonObject image = new JsonObject();
            image.addProperty("orignal", name);
            image.addProperty("width", req.s("width"));
            image.addProperty("height", req.s("height"));
            feed.add("image", image);
        } else if ("LINKS".equals(type)) {
            if (!req.has("url")) {
                return main(400, "Please add a link.", null);
            }
            feed.addProperty("url", req.s("url"));
            feed.addProperty("title", req.s("title"));
            feed.addProperty("description", req.has("description") ? req.s("description") : req.s("desc"));
            feed.addProperty("imageUrl", req.s("imageUrl"));
        } else if ("VIDEO".equals(type) && req.has("video")) {
            feed.addProperty("video", req.s("video"));
            feed.addProperty("videoSubType", req.has("videoSubType") ? req.s("videoSubType") : "YOUTUBE");
            feed.addProperty("imageUrl", req.s("imageUrl"));
        } else if ("POLLS".equals(type)) {
            List<String> labels = ProfileApi.csv(req.s("options"));
            if (req.s("pollQuestion").isEmpty() || labels.size() < 2) {
                return main(400, "A poll needs a question and at least two options.", null);
            }
            feed.addProperty("pollQuestion", req.s("pollQuestion"));
            feed.addProperty("pollType", req.has("pollType") ? req.s("pollType").toUpperCase(Locale.ROOT) : "RADIO");
            feed.addProperty("pollStartMilli", req.has("pollStartMilli") ? req.s("pollStartMilli") : String.valueOf(now));
            feed.addProperty("pollEndMilli", req.has("pollEndMilli") ? req.s("pollEndMilli") : str(contest, "endMili"));
            feed.addProperty("pollIsOther", req.has("isOther") ? req.s("isOther") : "NO");
            JsonArray options = new JsonArray();
            for (String label : labels) {
                JsonObject option = new JsonObject();
                option.addProperty("_id", state.newId("op"));
                option.addProperty("title", label);
                options.add(option);
            }
            feed.add("option", options);
        } else {
            if (info.isEmpty()) {
                return main(400, "Please write something.", null);
            }
            type = "DISCUSSION";
        }
        feed.addProperty("feedType", type);
        state.list("feeds").add(feed);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "Your entry has been posted.");
        reply.addProperty("is_moderated", "NO");
        JsonObject entry = entryJson(feed, req.user);
        JsonObject data = BackendState.pick(entry, "_id", "feedType", "info", "image", "imageUrl", "video", "videoSubType", "localCreatedAt", "likes", "commentCount", "url", "title", "description");
        data.addProperty("slotid", str(feed, "_id"));
        data.addProperty("userId", req.userId());
        data.add("feed", entry);
        reply.add("data", data);
        return Reply.json(200, reply);
    }

    /** A comment on an entry or on the contest itself (feedId is either). */
    private Reply createComment(Req req) {
        JsonObject feed = feed(req);
        JsonObject contest = feed != null ? state.find("contests", str(feed, "contestId")) : state.find("contests", req.s("feedId"));
        if (contest == null) {
            return main(404, "This post has been removed.", null);
        }
        if (BackendState.intOf(str(contest, "isAttendeeCanComment"), 0) == 0) {
            return main(403, "Comments are closed for this contest.", null);
        }
        if (req.s("comment").isEmpty()) {
            return main(400, "Please write a comment.", null);
        }
        JsonObject comment = events.newComment(req, feed != null ? feed : contest);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "Your comment has been posted.");
        reply.addProperty("is_moderated", "NO");
        reply.add("data", EventApi.created(comment));
        return Reply.json(200, reply);
    }

    private Reply comments(Req req) {
        String id = req.s("feedId");
        if (feed(req) == null && state.find("contests", id) == null) {
            return main(404, "This post has been removed.", null);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : events.commentsOf(id)) {
            items.add(0, EventApi.comment(comment, state, req.user));
        }
        int page = BackendState.intOf(req.s("current_page"), 0);
        JsonObject data = new JsonObject();
        data.add("comments", BackendState.page(items, page, EventApi.PAGE));
        data.addProperty("totalPages", BackendState.pages(items.size(), EventApi.PAGE));
        JsonObject feed = feed(req);
        JsonObject contest = state.find("contests", feed != null ? str(feed, "contestId") : id);
        data.addProperty("userRole", contest == null ? str(req.user, "userRole") : roleIn(req.user, contest));
        return ok("", data);
    }

    private Reply like(Req req) {
        JsonObject feed = feed(req);
        if (feed == null) {
            return main(404, "This post has been removed.", null);
        }
        JsonArray likes = array(object(state.root(), "likes"), str(feed, "_id"));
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
        return ok("", data);
    }

    private Reply pin(Req req) {
        JsonObject feed = feed(req);
        if (feed == null) {
            return main(404, "This post has been removed.", null);
        }
        JsonObject contest = state.find("contests", str(feed, "contestId"));
        if (contest == null || !moderates(req.user, contest)) {
            return main(403, "Only the contest's moderators can pin posts.", null);
        }
        boolean pinned = "YES".equalsIgnoreCase(req.s("isPinned"));
        feed.addProperty("isPinned", pinned ? "YES" : "NO");
        return ok(pinned ? "The post has been pinned." : "The post has been unpinned.", null);
    }

    private Reply delete(Req req) {
        JsonObject feed = feed(req);
        if (feed == null) {
            return main(404, "This post has been removed.", null);
        }
        JsonObject contest = state.find("contests", str(feed, "contestId"));
        if (!str(feed, "authorId").equals(req.userId()) && (contest == null || !moderates(req.user, contest))) {
            return main(403, "You can only remove your own posts.", null);
        }
        feed.addProperty("deleted", "YES");
        if ("POLLS".equals(str(feed, "feedType"))) {
            JsonObject response = new JsonObject();
            response.addProperty("poll_id", str(feed, "_id"));
            JsonObject event = new JsonObject();
            event.add("response", response);
            chat.broadcast("poll_deleted", event);
        }
        return ok("The post has been removed.", null);
    }

    private Reply report(Req req) {
        JsonObject feed = feed(req);
        if (feed == null) {
            return main(404, "This post has been removed.", null);
        }
        if (str(feed, "authorId").equals(req.userId())) {
            return main(400, "You cannot report your own post.", null);
        }
        JsonObject reports = object(feed, "reports");
        if (reports.has(req.userId())) {
            return main(409, "You have already reported this post.", null);
        }
        reports.addProperty(req.userId(), req.s("reportType"));
        return ok("Thank you. We will review this post.", null);
    }

    /**
     * A vote (form fields pollType RADIO or CHECKBOX, feedId, optionId): RADIO replaces the
     * user's vote, CHECKBOX toggles the option. The answer's data maps option ids to their share
     * in percent; everyone connected hears it as "poll_result" {_id, result}.
     */
    private Reply vote(Req req) {
        JsonObject feed = feed(req);
        if (feed == null || !"POLLS".equals(str(feed, "feedType"))) {
            return BackendServer.text("404", "This poll has been removed.", null);
        }
        long now = state.now();
        if (feed.has("pollEndMilli") && now > Long.parseLong(str(feed, "pollEndMilli"))) {
            return BackendServer.text("400", "This poll has closed.", null);
        }
        String optionId = req.s("optionId");
        boolean known = false;
        for (JsonElement element : array(feed, "option")) {
            known |= optionId.equals(str(element.getAsJsonObject(), "_id"));
        }
        if (!known) {
            return BackendServer.text("400", "Please choose one of the options.", null);
        }
        JsonArray mine = array(object(feed, "votes"), req.userId());
        if ("CHECKBOX".equalsIgnoreCase(req.s("pollType"))) {
            if (BackendState.contains(mine, optionId)) {
                BackendState.remove(mine, optionId);
            } else {
                mine.add(optionId);
            }
        } else {
            while (mine.size() > 0) {
                mine.remove(0);
            }
            mine.add(optionId);
        }
        JsonObject results = pollResults(feed);
        JsonObject event = new JsonObject();
        event.addProperty("_id", str(feed, "_id"));
        event.add("result", results.deepCopy());
        chat.broadcast("poll_result", event);
        return BackendServer.text("200", "Your vote has been counted.", results);
    }
}
