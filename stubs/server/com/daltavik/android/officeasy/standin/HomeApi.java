/*
 * Part of the stand-in backend (see StandInServer): the home, business page, banner, project and mini program endpoints.
 * GET api/Index (type 0 home, 1 business) answers an IndexData: the page's banners and icons (OEPlugin; a
 * DisplayOrder above 0 puts the icon on the panel at first) from seed-home.json, the events of that module still
 * to come (EventsApi), the news of that type (BusinessApi) and the day's recommendation, the most liked post
 * (TimelineApi). GET api/Project/{projectId} finds an office project (BusinessApi's, then the users' own); the
 * second backend's GET mini/activity/buildings lists the buildings the mini programs know. Seed images are the
 * solid squares EventsApi serves by colour.
 */
package com.daltavik.android.officeasy.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeApi {

    static void register(StandInServer server) {
        JsonObject seed = StandInServer.seed("seed-home.json").getAsJsonObject();
        server.route("GET", "api/Index", call -> {
            JsonObject me = call.me();
            int type = call.intParam("type", 0);
            if (type != 0 && type != 1) {
                throw StandInServer.Reply.message("未知的首页类型");
            }
            JsonObject page = seed.getAsJsonObject(type == 0 ? "Home" : "Business");
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject e : EventsApi.events()) {
                if (e.get("OEModule").getAsInt() == type && e.get("EndAt").getAsLong() > now) {
                    events.add(e);
                }
            }
            events.sort(Comparator.comparingLong(e -> e.get("StartAt").getAsLong()));
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject n : BusinessApi.informations()) {
                if (n.get("Type").getAsInt() == type) {
                    news.add(n);
                }
            }
            news.sort(Comparator.comparingDouble((JsonObject n) -> n.get("CreatedAt").getAsDouble()).reversed());
            JsonArray recommended = new JsonArray();
            JsonObject post = TimelineApi.recommendation(server, me.get("Id").getAsString());
            if (post != null) {
                recommended.add(post);
            }
            JsonObject o = new JsonObject();
            o.add("IndexBanners", page.get("Banners"));
            o.add("UserOEPlugins", page.get("Plugins"));
            o.add("OEActivities", StandInServer.GSON.toJsonTree(events));
            o.add("OEInformations", StandInServer.GSON.toJsonTree(news.subList(0, Math.min(3, news.size()))));
            o.add("RecommendStatuses", recommended);
            return withUrls(o, call);
        });
        server.route("GET", "api/Project/{projectId}", call -> {
            call.me();
            String id = call.param("projectId");
            JsonObject project = BusinessApi.find(BusinessApi.projects(), id);
            for (JsonObject user : server.accounts.all()) {
                JsonElement own = user.get("Projects");
                for (JsonElement p : own != null && own.isJsonArray() ? own.getAsJsonArray() : new JsonArray()) {
                    if (project == null && id != null && id.equals(Accounts.str(p.getAsJsonObject(), "Id"))) {
                        project = p.getAsJsonObject();
                    }
                }
            }
            if (project == null) {
                throw StandInServer.Reply.message("项目不存在");
            }
            return withUrls(project, call);
        });
        server.route("GET", "mini/activity/buildings", call -> {
            JsonObject o = new JsonObject();
            o.add("data", seed.get("Buildings"));
            return o;
        });
    }

    /** The answer with the seeds' image paths ("{base}..." and EventsApi's "events/...") made URLs of this server. */
    private static String withUrls(JsonElement o, StandInServer.Call call) {
        return StandInServer.GSON.toJson(o).replace("{base}", call.baseUrl())
                .replace("\"ImageURL\":\"events/", "\"ImageURL\":\"" + call.baseUrl() + "events/");
    }
}
