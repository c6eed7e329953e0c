/*
 * Part of the stand-in backend (see StandInServer): the business service, shop, store, news and reservation endpoints.
 * Catalogue data comes from seed-business.json (read-only, shared); the bookings a user makes live in the
 * BusinessApi of one server. "{base}" in seed URLs is answered as this server's URL, so images come from here.
 */
package com.daltavik.android.officeasy.standin;

import static com.daltavik.android.officeasy.standin.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Serves the business routes that register() binds. The catalogue lists are read from the
 * class-wide seed, which is loaded lazily once, on each request; they are filtered by query
 * parameters and then paged. Bookings are built by booking(), checked per route and added at the
 * head of one of four per-instance lists, so listings come out newest first. Booking ids join a
 * route prefix to one shared counter, so an opportunity followed by a room booking gives "op1" and
 * then "vr2". The mine, cancel and waiting methods match the caller's Id against a booking's
 * UserId. The cancel method moves only Status 0 to 2, and Statistics counts the Status 0 bookings
 * in these lists and in EventsApi's.
 */
class BusinessApi {

    private static JsonObject seed;

    /** A small solid PNG answered for every seed image. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAIAAADkharWAAAAFUlEQVR42mPwmvCIJMQwqmFUA3YEABSuTRAy7FHrAAAAAElFTkSuQmCC");

    private final List<JsonObject> opportunities = new ArrayList<>();
    private final List<JsonObject> roomBookings = new ArrayList<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    private final List<JsonObject> serviceBookings = new ArrayList<>();
    private int nextId = 1;

    private static synchronized JsonObject data() {
        if (seed == null) {
            seed = StandInServer.seed("seed-business.json").getAsJsonObject();
        }
        return seed;
    }

    static List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The meeting rooms of api/MeetingRoom/All (MeetingRoom fields), for the meeting-room booking area. */
    static List<JsonObject> rooms() {
        return list("rooms");
    }

    /** The office projects of api/Schema (Project fields). */
    static List<JsonObject> projects() {
        return list("projects");
    }

    /** The news of api/OEInformation/List (OEInformation fields plus Type). */
    static List<JsonObject> informations() {
        return list("informations");
    }

    /** The discount shops of api/Store/List (OEStore fields). */
    static List<JsonObject> shops() {
        return list("shops");
    }

    /** The procurement products of api/Product/List (ProductLite fields plus StoreId). */
    static List<JsonObject> products() {
        return list("products");
    }

    /** A JSON answer with the seed's "{base}" turned into this server's URL. */
    static String out(StandInServer.Call call, Object o) {
        return StandInServer.GSON.toJson(o).replace("{base}", call.baseUrl());
    }

    static JsonObject data(String key, List<JsonObject> items) {
        JsonObject o = new JsonObject();
        o.add(key, StandInServer.GSON.toJsonTree(items));
        return o;
    }

    static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (id != null && id.equals(str(o, "Id"))) {
                return o;
            }
        }
        return null;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A user's new booking from the form body (MobileNumber, Name, CompanyName, From, To, Qty). */
    private JsonObject booking(StandInServer.Call call, String prefix) {
        JsonObject me = call.me();
        JsonObject body = call.json();
        for (String field : new String[]{"MobileNumber", "Name", "CompanyName"}) {
            if (blank(str(body, field))) {
                throw StandInServer.Reply.message(field + " 不能为空");
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("Id", prefix + (nextId++));
        b.addProperty("UserId", str(me, "Id"));
        for (String field : new String[]{"Name", "MobileNumber", "CompanyName"}) {
            b.addProperty(field, str(body, field).trim());
        }
        b.addProperty("From", seconds(body, "From"));
        b.addProperty("To", seconds(body, "To"));
        b.addProperty("Status", 0);
        return b;
    }

    /** A time in seconds from the body, sent as a number or a string; absent or blank: 0. */
    static double seconds(JsonObject body, String key) {
        String v = str(body, key);
        return blank(v) ? 0 : Double.parseDouble(v);
    }

    /** The signed-in user's bookings of one kind, newest first, paged by skip and take, as {"Data": [...]}. */
    private static String mine(StandInServer.Call call, List<JsonObject> all) {
        String me = str(call.me(), "Id");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject b : all) {
            if (me.equals(str(b, "UserId"))) {
                own.add(b);
            }
        }
        return out(call, data("Data", StandInServer.page(own, call)));
    }

    /** Cancels the signed-in user's booking; only one still waiting (Status 0) can be cancelled. */
    private static Object cancel(StandInServer.Call call, List<JsonObject> all) {
        JsonObject b = find(all, call.param("id"));
        if (b == null || !str(call.me(), "Id").equals(str(b, "UserId"))) {
            throw StandInServer.Reply.message("预约不存在");
        }
        if (b.get("Status").getAsInt() != 0) {
            throw StandInServer.Reply.message("该预约已处理或已取消");
        }
        b.addProperty("Status", 2);
        return null;
    }

    private static int waiting(String user, List<JsonObject> all) {
        int n = 0;
        for (JsonObject b : all) {
            if (user.equals(str(b, "UserId")) && b.get("Status").getAsInt() == 0) {
                n++;
            }
        }
        return n;
    }

    static void register(StandInServer server) {
        final BusinessApi api = new BusinessApi();

        server.route("GET", "business/img/{name}", call -> PNG);

        // Office projects and enquiries
        server.route("GET", "api/Schema", call -> {
            JsonObject o = data("Projects", projects());
            o.add("OEPlugins", new JsonArray());
            return out(call, o);
        });
        server.route("POST", "api/Reserving/Opportunity/{projectId}", call -> {
            JsonObject p = find(projects(), call.param("projectId"));
            if (p == null) {
                throw StandInServer.Reply.message("项目不存在");
            }
            JsonObject b = api.booking(call, "op");
            JsonObject lite = new JsonObject();
            for (String f : new String[]{"Id", "Name", "Address", "ContactNumber", "City"}) {
                lite.add(f, p.get(f));
            }
            lite.add("CoverImage", p.getAsJsonArray("Images").size() > 0 ? p.getAsJsonArray("Images").get(0) : null);
            b.add("Project", lite);
            api.opportunities.add(0, b);
            return null;
        });
        server.route("GET", "api/Reserving/Opportunity/List", call -> mine(call, api.opportunities));
        server.route("PATCH", "api/Reserving/Opportunity/Cancel/{id}", call -> cancel(call, api.opportunities));

        // Venues and meeting rooms: category "0" rooms, "1" venues; minlimit/maxlimit bound the capacity.
        server.route("GET", "api/MeetingRoom/All", call -> {
            List<JsonObject> found = new ArrayList<>();
            String category = call.param("category");
            String min = call.param("minlimit");
            String max = call.param("maxlimit");
            for (JsonObject r : rooms()) {
                int capacity = r.get("Capacity").getAsInt();
                if ((blank(category) || category.equals(str(r, "Category")))
                        && (blank(min) || capacity >= Integer.parseInt(min))
                        && (blank(max) || capacity <= Integer.parseInt(max))) {
                    found.add(r);
                }
            }
            return out(call, data("MeetingRooms", StandInServer.page(found, call)));
        });
        server.route("POST", "api/Reserving/MeetingRoom/{id}", call -> {
            JsonObject r = find(rooms(), call.param("id"));
            if (r == null) {
                throw StandInServer.Reply.message("场地不存在");
            }
            JsonObject b = api.booking(call, "vr");
            double from = b.get("From").getAsDouble();
            double to = b.get("To").getAsDouble();
            if (from != 0 && to != 0 && to <= from) {
                throw StandInServer.Reply.message("结束时间必须晚于开始时间");
            }
            JsonObject lite = new JsonObject();
            for (String f : new String[]{"Id", "Name", "Capacity", "Area"}) {
                lite.add(f, r.get(f));
            }
            lite.add("Address", r.get("Location"));
            lite.add("CoverImage", r.get("FrontCover"));
            b.add("MeetingRoom", lite);
            api.roomBookings.add(0, b);
            return null;
        });
        server.route("GET", "api/Reserving/MeetingRoom/List", call -> mine(call, api.roomBookings));
        server.route("PATCH", "api/Reserving/MeetingRoom/Cancel/{id}", call -> cancel(call, api.roomBookings));

        // Procurement suppliers, their products and purchase bookings
        server.route("GET", "api/Store/Enterprises", call -> out(call, list("stores")));
        server.route("GET", "api/Product/List", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : products()) {
                if (blank(call.param("storeId")) || call.param("storeId").equals(str(p, "StoreId"))) {
                    found.add(p);
                }
            }
            return out(call, data("Data", StandInServer.page(found, call)));
        });
        server.route("POST", "api/Reserving/EnterprisePurchase/{id}", call -> {
            JsonObject p = find(products(), call.param("id"));
            if (p == null) {
                throw StandInServer.Reply.message("商品不存在");
            }
            JsonObject body = call.json();
            int qty = body.has("Qty") && !body.get("Qty").isJsonNull() ? body.get("Qty").getAsInt() : 0;
            if (qty < 0) {
                throw StandInServer.Reply.message("数量不能为负");
            }
            JsonObject b = api.booking(call, "pu");
            b.addProperty("Qty", qty);
            b.add("UnitTypeName", p.get("UnitTypeName"));
            b.add("Product", p);
            api.purchases.add(0, b);
            return null;
        });
        server.route("GET", "api/Reserving/EnterprisePurchase/List", call -> mine(call, api.purchases));
        server.route("PATCH", "api/Reserving/EnterprisePurchase/Cancel/{id}", call -> cancel(call, api.purchases));

        // Enterprise services: banners, the tree (children name their parent), details and bookings
        server.route("GET", "api/EnterpriseService/Banners", call -> out(call, data().get("serviceBanners")));
        server.route("GET", "api/EnterpriseService/List", call -> {
            JsonArray roots = new JsonArray();
            for (JsonObject root : list("services")) {
                JsonObject r = root.deepCopy();
                JsonObject parent = new JsonObject();
                parent.add("Id", r.get("Id"));
                parent.add("Name", r.get("Name"));
                for (JsonElement child : r.getAsJsonArray("Children")) {
                    child.getAsJsonObject().add("Parent", parent);
                    child.getAsJsonObject().remove("FullDescription");
                }
                roots.add(r);
            }
            return out(call, roots);
        });
        server.route("GET", "api/EnterpriseService/Details/{id}", call -> {
            JsonObject[] found = service(call.param("id"));
            if (found == null) {
                throw StandInServer.Reply.message("服务不存在");
            }
            JsonObject d = new JsonObject();
            for (String f : new String[]{"Id", "Name", "ShortDescription", "FullDescription"}) {
                d.add(f, found[1].get(f));
            }
            return out(call, d);
        });
        server.route("POST", "api/Reserving/EnterpriseService/{id}", call -> {
            JsonObject[] found = service(call.param("id"));
            if (found == null || found[0] == null) {
                throw StandInServer.Reply.message("服务不存在");
            }
            JsonObject b = api.booking(call, "es");
            b.add("Address", call.json().get("Address"));
            b.add("Remark", call.json().get("Remark"));
            JsonObject category = new JsonObject();
            for (String f : new String[]{"Id", "Name", "ShortDescription", "FullDescription"}) {
                category.add(f, found[1].get(f));
            }
            category.add("ParentName", found[0].get("Name"));
            b.add("Category", category);
            api.serviceBookings.add(0, b);
            return null;
        });
        server.route("GET", "api/Reserving/EnterpriseService/List", call -> mine(call, api.serviceBookings));
        server.route("PATCH", "api/Reserving/EnterpriseService/Cancel/{id}", call -> cancel(call, api.serviceBookings));

        // Counts of the signed-in user's bookings still waiting to be handled (custom activities: EventsApi's).
        server.route("GET", "api/Reserving/Statistics", call -> {
            String me = str(call.me(), "Id");
            JsonObject o = new JsonObject();
            o.addProperty("MeetingRoomQty", waiting(me, api.roomBookings));
            o.addProperty("EnterpriseServiceQty", waiting(me, api.serviceBookings));
            o.addProperty("EnterprisePurchaseQty", waiting(me, api.purchases));
            o.addProperty("OpportunityQty", waiting(me, api.opportunities));
            o.addProperty("ECActivityQty", waiting(me, EventsApi.ecBookings()));
            return o;
        });

        // Companies, news, AED
        server.route("GET", "api/Company/List", call -> out(call, data("Data", list("companies"))));
        server.route("GET", "api/OEInformation/List", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : informations()) {
                if (blank(call.param("Type")) || call.param("Type").equals(str(n, "Type"))) {
                    found.add(n);
                }
            }
            return out(call, data("Data", StandInServer.page(found, call)));
        });
        server.route("GET", "api/QA/List", call -> out(call, data("Data", list("aeds"))));
        server.route("GET", "api/QA/Banners", call -> out(call, data().get("aedBanners")));

        // Discount shops: keyword in the name; category, project and discount type filters ("" or absent: all)
        server.route("GET", "api/Store/List", call -> {
            List<JsonObject> found = new ArrayList<>();
            String keyword = call.param("keyword");
            for (JsonObject s : shops()) {
                if ((blank(keyword) || str(s, "Name").contains(keyword.trim()))
                        && matches(call.param("categoryId"), str(s, "CategoryId"))
                        && matches(call.param("projectId"), str(s, "ProjectId"))
                        && matches(call.param("discountType"), str(s, "DiscountType"))) {
                    found.add(s);
                }
            }
            return out(call, data("Data", StandInServer.page(found, call)));
        });
        server.route("GET", "api/Store/Category/List", call -> out(call, data().get("shopCategories")));
        server.route("GET", "api/Store/Project/List", call -> out(call, projects()));
        server.route("GET", "api/Store/DiscountType/List", call -> out(call, data().get("discountTypes")));

        // Mall
        server.route("GET", "api/Mall/Banners", call -> out(call, data("Banners", list("mallBanners"))));
        server.route("GET", "api/Mall/Index", call -> out(call, data("ShopAndProducts", StandInServer.page(list("mall"), call))));
    }

    private static boolean matches(String wanted, String value) {
        return blank(wanted) || wanted.equals(value);
    }

    /** {parent or null, service} for a service id in the tree; null when there is none. */
    private static JsonObject[] service(String id) {
        for (JsonObject root : list("services")) {
            if (root.get("Id").getAsString().equals(id)) {
                return new JsonObject[]{null, root};
            }
            for (JsonElement child : root.getAsJsonArray("Children")) {
                if (child.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    return new JsonObject[]{root, child.getAsJsonObject()};
                }
            }
        }
        return null;
    }
}
