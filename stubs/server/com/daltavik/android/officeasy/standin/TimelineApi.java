/*
 * Part of the stand-in backend (see StandInServer): the timeline, comment, message and company contact endpoints.
 * Posts (statuses), their likes, comments and replies, the messages they leave for the other users, and the
 * discovery banners, seeded from seed-timeline.json. Shapes are the app's models: Status, StatusLite, Comment,
 * CommentLite, Timeline, MomentSnapshots, StatusMessages, MessageSummary, Banners, Users.
 */
package com.daltavik.android.officeasy.standin;

import static com.daltavik.android.officeasy.standin.Accounts.id;
import static com.daltavik.android.officeasy.standin.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

class TimelineApi {

    /** StatusMessage.ActionType: 0 is a like (MessageAdapter shows the like icon), the others carry text. */
    static final int LIKE = 0, COMMENT = 1, REPLY = 2;
    private static final String[] TITLES = {"赞了你的动态", "评论了你的动态", "回复了你的评论"};

    private final StandInServer server;
    private final List<JsonObject> statuses = new ArrayList<>();               // newest first
    private final List<JsonObject> comments = new ArrayList<>();               // oldest first
    private final Map<String, List<JsonObject>> messages = new HashMap<>();   // user id -> newest first
    private final JsonArray banners;
    /** Each running stand-in's timeline, for the areas that show its posts elsewhere (HomeApi's recommendation). */
    private static final Map<StandInServer, TimelineApi> RUNNING = new WeakHashMap<>();

    private TimelineApi(StandInServer server) {
        this.server = server;
        JsonObject seed = StandInServer.seed("seed-timeline.json").getAsJsonObject();
        banners = seed.getAsJsonArray("Banners");
        double now = now();
        for (JsonElement e : seed.getAsJsonArray("Statuses")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("CreatedAt", now - 60 * s.remove("MinutesAgo").getAsInt());
            s.add("Likes", new JsonArray());
            s.add("Reports", new JsonArray());
            statuses.add(s);
        }
        statuses.sort((a, b) -> Double.compare(b.get("CreatedAt").getAsDouble(), a.get("CreatedAt").getAsDouble()));
        // Seed likes and comments go through the same rules as the app's, so they leave their messages.
        for (JsonElement e : seed.getAsJsonArray("Likes")) {
            JsonObject like = e.getAsJsonObject();
            like(status(str(like, "StatusID")), str(like, "UserId"), now - 60 * like.get("MinutesAgo").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("Comments")) {
            JsonObject c = e.getAsJsonObject();
            comment(str(c, "Id"), str(c, "StatusID"), str(c, "Content"), str(c, "ReplyCommentor"), str(c, "UserId"),
                    now - 60 * c.get("MinutesAgo").getAsInt());
        }
    }

    static void register(StandInServer server) {
        TimelineApi api = new TimelineApi(server);
        RUNNING.put(server, api);
        server.route("POST", "api/Status", api::post);
        server.route("GET", "api/Status/PublicTimeline", call -> {
            String me = id(call.me());
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject s : api.statuses) {
                if (!contains(s.getAsJsonArray("Reports"), me)) {
                    shown.add(s); // a post someone reported no longer shows to them
                }
            }
            JsonObject o = new JsonObject();
            o.add("Statuses", api.lites(StandInServer.page(shown, call), me));
            return o;
        });
        server.route("GET", "api/Status/HomeTimeline", call -> api.snapshots(call, id(call.me())));
        server.route("GET", "api/Status/UserTimeline", call -> {
            call.me();
            if (server.accounts.byId(call.param("userID")) == null) {
                throw StandInServer.Reply.message("用户不存在");
            }
            return api.snapshots(call, call.param("userID"));
        });
        server.route("GET", "api/Status/Banners", call -> {
            call.me();
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : api.banners) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.add("Image", Uploads.picture(call, b.remove("ImageKey").getAsString()));
                list.add(b);
            }
            o.add("Banners", list);
            return o;
        });
        server.route("GET", "api/Status/{statusID}", call -> api.full(api.found(call.param("statusID")), id(call.me())));
        server.route("DELETE", "api/Status/{statusID}", call -> {
            JsonObject s = api.found(call.param("statusID"));
            if (!str(s, "CreatorId").equals(id(call.me()))) {
                throw StandInServer.Reply.message("只能删除自己的动态");
            }
            api.statuses.remove(s);
            api.comments.removeIf(c -> str(c, "StatusID").equals(str(s, "Id")));
            for (List<JsonObject> box : api.messages.values()) {
                box.removeIf(m -> str(m, "StatusID").equals(str(s, "Id")));
            }
            return null;
        });
        server.route("POST", "api/Status/Dolike/{statusID}", call -> {
            api.like(api.found(call.param("statusID")), id(call.me()), now());
            return null;
        });
        server.route("POST", "api/Status/Unlike/{statusID}", call -> {
            JsonObject s = api.found(call.param("statusID"));
            String me = id(call.me());
            if (remove(s.getAsJsonArray("Likes"), me)) {
                api.box(str(s, "CreatorId")).removeIf(m -> m.get("ActionType").getAsInt() == LIKE
                        && str(m, "StatusID").equals(str(s, "Id")) && str(m, "ActorId").equals(me));
            }
            return null;
        });
        server.route("POST", "api/Status/Report/{statusID}", call -> {
            JsonObject s = api.found(call.param("statusID"));
            String me = id(call.me());
            if (str(s, "CreatorId").equals(me)) {
                throw StandInServer.Reply.message("不能举报自己的动态");
            }
            JsonArray reports = s.getAsJsonArray("Reports");
            if (!contains(reports, me)) {
                reports.add(me);
            }
            return null;
        });
        server.route("POST", "api/Comment", call -> {
            String me = id(call.me());
            JsonObject body = call.json();
            String content = str(body, "Content");
            if (content == null || content.trim().isEmpty()) {
                throw StandInServer.Reply.message("评论内容不能为空");
            }
            api.comment(UUID.randomUUID().toString(), str(body, "StatusID"), content, str(body, "ReplyCommentor"), me, now());
            return null;
        });
        server.route("DELETE", "api/Comment/{id}", call -> {
            JsonObject c = api.commentById(call.param("id"));
            if (c == null) {
                throw StandInServer.Reply.message("评论不存在");
            }
            if (!str(c, "UserId").equals(id(call.me()))) {
                throw StandInServer.Reply.message("只能删除自己的评论");
            }
            api.comments.removeIf(x -> x == c || str(c, "Id").equals(str(x, "ParentID")));
            return null;
        });
        server.route("GET", "api/Message/Summary", call -> {
            List<JsonObject> unread = api.unread(id(call.me()));
            JsonObject o = new JsonObject();
            o.addProperty("TotalMsg", unread.size());
            o.addProperty("SystemMsg", 0);
            o.addProperty("StatusMsg", unread.size());
            JsonObject actor = unread.isEmpty() ? null : server.accounts.byId(str(unread.get(0), "ActorId"));
            o.add("StatusIcon", actor == null ? JsonNull.INSTANCE : actor.get("Avatar"));
            return o;
        });
        // The unread messages, newest first; reading them marks them read.
        server.route("GET", "api/Message/LastestStatusMessages", call -> {
            List<JsonObject> unread = api.unread(id(call.me()));
            JsonObject o = api.messageList(unread);
            for (JsonObject m : unread) {
                m.addProperty("Read", true);
            }
            return o;
        });
        // All messages, newest first, paged: the app skips the latest ones it already shows.
        server.route("GET", "api/Message/StatusMessages", call ->
                api.messageList(StandInServer.page(api.box(id(call.me())), call)));
        server.route("GET", "api/Company/Users", call -> {
            JsonObject me = call.me();
            String company = call.param("companyId");
            if (company == null || !company.equals(companyId(me))) {
                throw StandInServer.Reply.message("只能查看本公司的通讯录");
            }
            List<JsonObject> colleagues = new ArrayList<>();
            for (JsonObject user : server.accounts.all()) {
                if (company.equals(companyId(user)) && user != me) {
                    colleagues.add(user);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject user : StandInServer.page(colleagues, call)) {
                list.add(publicUser(user));
            }
            JsonObject o = new JsonObject();
            o.add("Users", list);
            return o;
        });
    }

    /** The day's recommendation as viewer sees it (StatusLite): the most liked post, the newest of equals; null when none. */
    static JsonObject recommendation(StandInServer server, String viewer) {
        TimelineApi api = RUNNING.get(server);
        JsonObject best = null;
        for (JsonObject s : api.statuses) {
            if (best == null || s.getAsJsonArray("Likes").size() > best.getAsJsonArray("Likes").size()) {
                best = s;
            }
        }
        return best == null ? null : api.lite(best, viewer);
    }

    /** POST api/Status {Content, Feature, Photos: [{ResourceKey}], Privacy, Ats}: photos are keys uploaded before. */
    private Object post(StandInServer.Call call) {
        String me = id(call.me());
        JsonObject body = call.json();
        JsonArray photos = new JsonArray();
        JsonElement sent = body.get("Photos");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement p : sent.getAsJsonArray()) {
                String key = str(p.getAsJsonObject(), "ResourceKey");
                if (key == null || key.isEmpty()) {
                    throw StandInServer.Reply.message("图片未上传");
                }
                photos.add(Uploads.picture(call, key));
            }
        }
        String content = str(body, "Content");
        if ((content == null || content.trim().isEmpty()) && photos.size() == 0) {
            throw StandInServer.Reply.message("内容或图片不能为空");
        }
        JsonObject s = new JsonObject();
        s.addProperty("Id", UUID.randomUUID().toString());
        s.addProperty("CreatorId", me);
        s.addProperty("Content", content == null ? "" : content);
        s.addProperty("Feature", body.has("Feature") ? body.get("Feature").getAsInt() : 0);
        s.addProperty("Privacy", body.has("Privacy") ? body.get("Privacy").getAsInt() : 0);
        s.add("Photos", photos);
        s.addProperty("CreatedAt", now());
        s.add("Likes", new JsonArray());
        s.add("Reports", new JsonArray());
        statuses.add(0, s);
        return null;
    }

    private void like(JsonObject status, String user, double at) {
        JsonArray likes = status.getAsJsonArray("Likes");
        if (!contains(likes, user)) {
            likes.add(user);
            message(str(status, "CreatorId"), LIKE, "", status, user, at);
        }
    }

    /**
     * A comment on a status (statusOrComment is the status id), or a reply in a comment's thread (a comment id;
     * replyTo is then the user id of the reply answered, or null for the comment's author).
     */
    private void comment(String id, String statusOrComment, String content, String replyTo, String user, double at) {
        JsonObject status = status(statusOrComment);
        JsonObject parent = null;
        if (status == null) {
            parent = commentById(statusOrComment);
            if (parent == null) {
                throw StandInServer.Reply.message("动态不存在");
            }
            if (str(parent, "ParentID") != null) {
                parent = commentById(str(parent, "ParentID"));
            }
            status = status(str(parent, "StatusID"));
        }
        if (replyTo != null && server.accounts.byId(replyTo) == null) {
            throw StandInServer.Reply.message("回复的用户不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("Id", id);
        c.addProperty("StatusID", str(status, "Id"));
        c.addProperty("ParentID", parent == null ? null : str(parent, "Id"));
        c.addProperty("Content", content);
        c.addProperty("UserId", user);
        c.addProperty("ReplyCommentor", parent == null ? null : replyTo != null ? replyTo : str(parent, "UserId"));
        c.addProperty("CreatedAt", at);
        comments.add(c);
        String owner = str(status, "CreatorId");
        String target = str(c, "ReplyCommentor");
        if (target != null) {
            message(target, REPLY, content, status, user, at);
        }
        if (!owner.equals(target)) {
            message(owner, COMMENT, content, status, user, at);
        }
    }

    /** Leaves a message for user about what actor did, unless the actor is that user. */
    private void message(String user, int type, String content, JsonObject status, String actor, double at) {
        if (user.equals(actor)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("Id", UUID.randomUUID().toString());
        m.addProperty("ActionType", type);
        m.addProperty("Content", content);
        m.addProperty("CreatedAt", at);
        m.addProperty("StatusID", str(status, "Id"));
        m.addProperty("ActorId", actor);
        m.addProperty("Read", false);
        List<JsonObject> box = box(user);
        int i = 0;
        while (i < box.size() && box.get(i).get("CreatedAt").getAsDouble() > at) {
            i++;
        }
        box.add(i, m);
    }

    private List<JsonObject> box(String user) {
        return messages.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private List<JsonObject> unread(String user) {
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject m : box(user)) {
            if (!m.get("Read").getAsBoolean()) {
                unread.add(m);
            }
        }
        return unread;
    }

    /** StatusMessages {StatusMessages: [StatusMessage]} */
    private JsonObject messageList(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject status = status(str(m, "StatusID"));
            JsonArray photos = status.getAsJsonArray("Photos");
            JsonObject o = new JsonObject();
            o.add("Id", m.get("Id"));
            o.add("ActionType", m.get("ActionType"));
            o.add("Content", m.get("Content"));
            o.add("CreatedAt", m.get("CreatedAt"));
            o.add("StatusContent", status.get("Content"));
            o.add("StatusID", m.get("StatusID"));
            o.addProperty("Title", TITLES[m.get("ActionType").getAsInt()]);
            o.add("Icon", photos.size() > 0 ? photos.get(0) : JsonNull.INSTANCE);
            o.add("User", publicUser(server.accounts.byId(str(m, "ActorId"))));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("StatusMessages", out);
        return o;
    }

    /** MomentSnapshots of one user's statuses, paged. */
    private JsonObject snapshots(StandInServer.Call call, String user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject s : statuses) {
            if (str(s, "CreatorId").equals(user)) {
                own.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("StatusesCount", own.size());
        o.addProperty("FriendsCount", 0);
        o.addProperty("FollowerCount", 0);
        o.add("Statuses", lites(StandInServer.page(own, call), id(call.me())));
        return o;
    }

    private JsonArray lites(List<JsonObject> list, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            out.add(lite(s, viewer));
        }
        return out;
    }

    /** StatusLite as viewer sees it; CommentCount counts the comments, not their replies. */
    private JsonObject lite(JsonObject s, String viewer) {
        int count = 0;
        boolean commented = false;
        for (JsonObject c : comments) {
            if (str(c, "StatusID").equals(str(s, "Id"))) {
                count += str(c, "ParentID") == null ? 1 : 0;
                commented |= str(c, "UserId").equals(viewer);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Photos", s.get("Photos"));
        o.add("Creator", publicUser(server.accounts.byId(str(s, "CreatorId"))));
        o.add("Id", s.get("Id"));
        o.addProperty("CommentCount", count);
        o.addProperty("LikeCount", s.getAsJsonArray("Likes").size());
        o.add("CreatedAt", s.get("CreatedAt"));
        o.addProperty("IsComment", commented);
        o.addProperty("IsLiked", contains(s.getAsJsonArray("Likes"), viewer));
        o.add("Content", s.get("Content"));
        o.add("Feature", s.get("Feature"));
        o.add("Privacy", s.get("Privacy"));
        return o;
    }

    /** Status {SelfStatus, Likes: [User], Contents: [{StatusComment, Replys}], SourceSatus} */
    private JsonObject full(JsonObject s, String viewer) {
        JsonArray likes = new JsonArray();
        for (JsonElement u : s.getAsJsonArray("Likes")) {
            likes.add(publicUser(server.accounts.byId(u.getAsString())));
        }
        JsonArray contents = new JsonArray();
        for (JsonObject c : comments) {
            if (str(c, "StatusID").equals(str(s, "Id")) && str(c, "ParentID") == null) {
                JsonArray replys = new JsonArray();
                for (JsonObject r : comments) {
                    if (str(c, "Id").equals(str(r, "ParentID"))) {
                        replys.add(commentLite(r));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("StatusComment", commentLite(c));
                o.add("Replys", replys);
                contents.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("SelfStatus", lite(s, viewer));
        o.add("Likes", likes);
        o.add("Contents", contents);
        o.add("SourceSatus", JsonNull.INSTANCE);
        return o;
    }

    /** CommentLite; ReplyCommentor is the user id of the one a reply answers. */
    private JsonObject commentLite(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("Id", c.get("Id"));
        o.add("Content", c.get("Content"));
        o.add("User", publicUser(server.accounts.byId(str(c, "UserId"))));
        o.add("CreatedAt", c.get("CreatedAt"));
        o.add("ReplyCommentor", c.get("ReplyCommentor"));
        return o;
    }

    /** A user as others see them: without the third-party logins (whose model the app cannot pass in an Intent). */
    private static JsonElement publicUser(JsonObject user) {
        if (user == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = user.deepCopy();
        o.add("ThirdPartyLogins", new JsonArray());
        return o;
    }

    private JsonObject status(String id) {
        for (JsonObject s : statuses) {
            if (str(s, "Id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject found(String id) {
        JsonObject s = status(id);
        if (s == null) {
            throw StandInServer.Reply.message("动态不存在");
        }
        return s;
    }

    private JsonObject commentById(String id) {
        for (JsonObject c : comments) {
            if (str(c, "Id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String companyId(JsonObject user) {
        JsonElement c = user.get("Company");
        return c == null || c.isJsonNull() ? null : str(c.getAsJsonObject(), "Id");
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JsonArray ids, String id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(id)) {
                ids.remove(i);
                return true;
            }
        }
        return false;
    }

    private static double now() {
        return System.currentTimeMillis() / 1000.0;
    }
}
