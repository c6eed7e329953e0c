/*
 * Part of the stand-in backend (see StandInServer): the event (OEActivity) and custom activity (ECActivity) endpoints.
 * State is seeded from seed-events.json (times there are days from today) and kept in static fields that
 * register() resets, so events() gives the latest server's events (GET api/Index reads them).
 * The custom-activity categories and lists answer in the shapes of OEActivityCategories and OEActivities,
 * the models EcTabListActivity parses them into. Image paths in the seed are served by events/img/{RRGGBB}.png
 * as solid squares of that colour.
 */
package com.daltavik.android.officeasy.standin;

import static com.daltavik.android.officeasy.standin.StandInServer.page;

import com.daltavik.android.officeasy.standin.StandInServer.Call;
import com.daltavik.android.officeasy.standin.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Each call to register() reloads the seed lists into static fields. It turns each StartAt, EndAt
 * and CreatedAt day offset into epoch seconds from the start of the current UTC day, so 1.5
 * becomes today + 129600. It then sets each event's EnrollmentCount from the matching enrollments
 * and binds routes that share those fields. Enroll adds one to EnrollmentCount and DELETE takes
 * one off. Favourites are stored as "userId/eventId" keys and ids come from newId as kind-counter.
 * Responses pass through out(), which deep-copies before it prefixes "events/" ImageURL values, so
 * the stored objects keep their relative paths.
 */
public class EventsApi {

    private static List<JsonObject> categories, events, ecCategories, ecActivities, enrollments, comments, bookings;
    private static Set<String> favorites;
    private static int lastId;

    /** The events of the latest stand-in, as stored (EnrollmentCount kept up to date); a test may add to them. */
    public static List<JsonObject> events() {
        return events;
    }

    /** The event categories of the latest stand-in; a test may change them. */
    public static List<JsonObject> categories() {
        return categories;
    }

    /** The custom-activity (ECActivity) bookings of the latest stand-in (UserId, Status), for api/Reserving/Statistics. */
    static List<JsonObject> ecBookings() {
        return bookings;
    }

    static void register(StandInServer s) {
        JsonObject seed = StandInServer.seed("seed-events.json").getAsJsonObject();
        categories = list(seed, "Categories");
        events = list(seed, "Events");
        ecCategories = list(seed, "ECCategories");
        ecActivities = list(seed, "ECActivities");
        enrollments = list(seed, "Enrollments");
        comments = list(seed, "Comments");
        bookings = new ArrayList<>();
        favorites = new HashSet<>();
        lastId = 0;
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        for (JsonObject e : concat(events, ecActivities, comments)) {
            for (String k : new String[]{"StartAt", "EndAt", "CreatedAt"}) {
                if (e.has(k)) {
                    e.addProperty(k, today + (long) (e.get(k).getAsDouble() * 86400));
                }
            }
        }
        for (JsonObject e : events) {
            e.addProperty("EnrollmentCount", count(enrollments, p -> id(e).equals(str(p, "OEActivityID"))));
        }

        s.route("GET", "events/img/{name}", c -> png(c.param("name")));
        s.route("GET", "api/OEActivity/Categories", c -> out(wrap("OEActivityCategories", categories), c));
        s.route("GET", "api/OEActivity/ListByCategory", c -> eventList(c, events.stream()
                .filter(e -> c.param("OEModule") == null || c.param("OEModule").equals(str(e, "OEModule")))
                .filter(e -> inCategory(categories, e, c.param("CategoryID"))).collect(Collectors.toList())));
        s.route("GET", "api/OEActivity/OEActivity/{id}", c -> view(event(c), c));
        s.route("GET", "api/OEActivity/Enrollment/{id}", c -> {
            JsonObject p = enrollment(c.me(), id(event(c)));
            return p == null ? new JsonObject() : p;
        });
        s.route("POST", "api/OEActivity/Enroll", c -> {
            JsonObject me = c.me(), body = c.json();
            JsonObject e = find(events, str(body, "OEActivityID"), "活动不存在");
            if (now() >= e.get("EndAt").getAsLong()) {
                throw Reply.message("活动已结束");
            }
            if (enrollment(me, id(e)) != null) {
                throw Reply.message("您已报名该活动");
            }
            if (e.get("EnrollmentCount").getAsInt() >= e.get("EnrollmentLimits").getAsInt()) {
                throw Reply.message("报名名额已满");
            }
            JsonObject p = participant(body, me);
            p.addProperty("Id", newId("enroll"));
            p.addProperty("OEActivityID", id(e));
            p.addProperty("CreatedAt", now());
            enrollments.add(p);
            e.addProperty("EnrollmentCount", e.get("EnrollmentCount").getAsInt() + 1);
            return p;
        });
        s.route("PATCH", "api/OEActivity/Enrollment", c -> {
            JsonObject me = c.me(), body = c.json();
            JsonObject old = find(enrollments, str(body, "Id"), "报名信息不存在");
            if (!id(me).equals(str(old, "UserId"))) {
                throw Reply.message("报名信息不存在");
            }
            JsonObject p = participant(body, me);
            for (String k : new String[]{"RealName", "PhoneNumber", "Company", "Remark"}) {
                old.add(k, p.get(k));
            }
            return null;
        });
        s.route("DELETE", "api/OEActivity/Enrollment/{id}", c -> {
            JsonObject e = event(c);
            JsonObject p = enrollment(c.me(), id(e));
            if (p == null) {
                throw Reply.message("您未报名该活动");
            }
            enrollments.remove(p);
            e.addProperty("EnrollmentCount", e.get("EnrollmentCount").getAsInt() - 1);
            return null;
        });
        s.route("GET", "api/OEActivity/EnrollmentUsers", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject p : enrollments) {
                if (str(p, "OEActivityID").equals(c.param("OEActivityID"))) {
                    JsonObject u = p.getAsJsonObject("User").deepCopy();
                    u.add("RealName", p.get("RealName"));
                    users.add(u);
                }
            }
            return out(wrap("Users", page(users, c)), c);
        });
        s.route("GET", "api/OEActivity/Comments", c -> out(wrap("OEActivityComments",
                page(filter(comments, m -> str(m, "OEActivityID").equals(c.param("OEActivityID"))), c)), c));
        s.route("POST", "api/OEActivity/Comment", c -> {
            JsonObject me = c.me(), body = c.json();
            JsonObject e = find(events, str(body, "OEActivityID"), "活动不存在");
            if (str(body, "Content").trim().isEmpty()) {
                throw Reply.message("评论内容不能为空");
            }
            JsonObject m = new JsonObject();
            m.addProperty("Id", newId("comment"));
            m.addProperty("OEActivityID", id(e));
            m.add("Content", body.get("Content"));
            m.addProperty("CreatedAt", now());
            m.add("User", shown(me));
            comments.add(0, m);
            return null;
        });
        s.route("POST", "api/OEActivity/Favorite/{id}", c -> {
            String key = id(c.me()) + "/" + id(find(events, c.param("id"), "活动不存在"));
            if (!favorites.add(key)) {
                throw Reply.message("您已收藏该活动");
            }
            return null;
        });
        s.route("DELETE", "api/OEActivity/Favorite/{id}", c -> {
            if (!favorites.remove(id(c.me()) + "/" + c.param("id"))) {
                throw Reply.message("您未收藏该活动");
            }
            return null;
        });
        s.route("GET", "api/OEActivity/MyFavorites", c -> {
            String me = id(c.me());
            return eventList(c, filter(events, e -> favorites.contains(me + "/" + id(e))));
        });
        s.route("GET", "api/OEActivity/MyEnrolls", c -> {
            JsonObject me = c.me();
            return eventList(c, filter(events, e -> enrollment(me, id(e)) != null));
        });

        s.route("GET", "api/ECActivity/Categories", c -> out(wrap("OEActivityCategories", ecCategories), c));
        s.route("GET", "api/ECActivity/ListByCategory", c -> out(wrap("OEActivities",
                page(filter(ecActivities, e -> inCategory(ecCategories, e, c.param("CategoryID"))), c)), c));
        s.route("POST", "api/Reserving/ECActivity/{id}", c -> {
            JsonObject me = c.me(), body = c.json();
            JsonObject e = find(ecActivities, c.param("id"), "活动不存在");
            for (String k : new String[]{"MobileNumber", "Name", "CompanyName"}) {
                if (str(body, k).trim().isEmpty()) {
                    throw Reply.message("请填写完整的预约信息");
                }
            }
            if (num(body, "Capacity") <= 0 || num(body, "From") <= 0 || num(body, "From") > num(body, "To")) {
                throw Reply.message("活动人数或时间不正确");
            }
            JsonObject b = body.deepCopy();
            b.addProperty("Id", newId("ecbooking"));
            b.addProperty("UserId", id(me));
            b.addProperty("Status", 0);
            JsonObject lite = new JsonObject();
            lite.add("Id", e.get("Id"));
            lite.add("Name", e.get("Title"));
            lite.add("CoverImage", e.get("CoverImage"));
            lite.add("CreatedAt", e.get("CreatedAt"));
            lite.add("CreatedBy", e.get("Creator"));
            b.add("Activity", lite);
            bookings.add(0, b);
            return null;
        });
        s.route("PATCH", "api/Reserving/ECActivity/Cancel/{id}", c -> {
            JsonObject b = find(bookings, c.param("id"), "预约不存在");
            if (!id(c.me()).equals(str(b, "UserId"))) {
                throw Reply.message("预约不存在");
            }
            if (b.get("Status").getAsInt() != 0) {
                throw Reply.message("该预约已处理或已取消");
            }
            b.addProperty("Status", 2);
            return null;
        });
        s.route("GET", "api/Reserving/ECActivity/List", c -> {
            String me = id(c.me());
            return out(wrap("Data", page(filter(bookings, b -> me.equals(str(b, "UserId"))), c)), c);
        });
    }

    private static JsonObject eventList(Call c, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject e : page(list, c)) {
            a.add(view(e, c));
        }
        JsonObject o = new JsonObject();
        o.add("OEActivities", a);
        return o;
    }

    /** An event as the signed-in caller sees it: IsCollected is theirs. */
    private static JsonElement view(JsonObject e, Call c) {
        JsonObject me = c.token == null ? null : c.server.accounts.byToken(c.token);
        JsonObject v = out(e, c).getAsJsonObject();
        v.addProperty("IsCollected", me != null && favorites.contains(id(me) + "/" + id(e)));
        return v;
    }

    /** The event named by {id} in the path. */
    private static JsonObject event(Call c) {
        return find(events, c.param("id"), "活动不存在");
    }

    private static JsonObject enrollment(JsonObject me, String eventId) {
        for (JsonObject p : enrollments) {
            if (eventId.equals(str(p, "OEActivityID")) && id(me).equals(str(p, "UserId"))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject participant(JsonObject body, JsonObject me) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"RealName", "PhoneNumber", "Company"}) {
            if (str(body, k).trim().isEmpty()) {
                throw Reply.message("请填写完整的报名信息");
            }
            p.addProperty(k, str(body, k));
        }
        p.addProperty("Remark", str(body, "Remark"));
        p.addProperty("UserId", id(me));
        p.add("User", shown(me));
        return p;
    }

    /** What others see of a user next to their comment or enrolment. */
    private static JsonObject shown(JsonObject me) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"Id", "Name", "RealName", "NickName", "Avatar"}) {
            if (me.has(k)) {
                u.add(k, me.get(k));
            }
        }
        return u;
    }

    private static boolean inCategory(List<JsonObject> cats, JsonObject e, String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) {
            return true;
        }
        for (JsonObject k : cats) {
            if (categoryId.equals(id(k))) {
                return "全部".equals(str(k, "Name")) || categoryId.equals(str(e, "Category"));
            }
        }
        return false;
    }

    private static JsonObject find(List<JsonObject> list, String id, String missing) {
        for (JsonObject o : list) {
            if (id(o).equals(id)) {
                return o;
            }
        }
        throw Reply.message(missing);
    }

    private static JsonElement out(JsonElement e, Call c) {
        JsonElement copy = e.deepCopy();
        fixUrls(copy, c.baseUrl());
        return copy;
    }

    private static void fixUrls(JsonElement e, String base) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> fixUrls(x, base));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (en.getKey().equals("ImageURL") && v.isJsonPrimitive() && v.getAsString().startsWith("events/")) {
                    en.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    fixUrls(v, base);
                }
            }
        }
    }

    private static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0xFF000000 | Integer.parseInt(name.replace(".png", ""), 16);
        for (int i = 0; i < 48 * 48; i++) {
            img.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject wrap(String key, List<JsonObject> list) {
        JsonObject o = new JsonObject();
        o.add(key, StandInServer.GSON.toJsonTree(list));
        return o;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(x -> l.add(x.getAsJsonObject()));
        return l;
    }

    @SafeVarargs
    private static List<JsonObject> concat(List<JsonObject>... lists) {
        List<JsonObject> all = new ArrayList<>();
        for (List<JsonObject> l : lists) {
            all.addAll(l);
        }
        return all;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static int count(List<JsonObject> list, Predicate<JsonObject> p) {
        return filter(list, p).size();
    }

    private static String id(JsonObject o) {
        return str(o, "Id");
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String newId(String kind) {
        return kind + "-" + (++lastId);
    }
}
