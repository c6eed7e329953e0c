/*
 * Part of the stand-in backend (see StandInServer): the meeting room booking, payment and WeChat
 * binding endpoints. Rooms are BusinessApi's (api/MeetingRoom/All); orders are kept here, in memory.
 * WeChat Pay cannot be reached: a pay request is made for an order, which stays unpaid.
 */
package com.daltavik.android.officeasy.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class BookingApi {

    static void register(StandInServer server) {
        final List<JsonObject> orders = new ArrayList<>();

        server.route("GET", "api/MeetingRoom/Bookings", call -> {
            call.me();
            String roomId = call.param("MeetingRoomID");
            long dayStart = Long.parseLong(call.param("StartAt"));
            JsonArray books = new JsonArray();
            for (JsonObject order : orders) {
                long start = order.get("StartAt").getAsLong();
                if (!order.get("IsCancel").getAsBoolean() && roomId.equals(order.getAsJsonObject("MeetingRoom").get("Id").getAsString())
                        && start < dayStart + 24 * 3600 && order.get("EndAt").getAsLong() > dayStart) {
                    JsonObject book = new JsonObject();
                    book.addProperty("ID", order.get("Id").getAsString());
                    book.addProperty("StartAt", start);
                    book.addProperty("EndAt", order.get("EndAt").getAsLong());
                    book.addProperty("MeetingRoomID", roomId);
                    books.add(book);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("MeetingRoomBooks", books);
            return answer;
        });

        server.route("POST", "api/MeetingRoom/Book", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            JsonObject room = room(body.get("MeetingRoomID").getAsString());
            long start = body.get("StartAt").getAsLong();
            long end = body.get("EndAt").getAsLong();
            if (end <= start || (end - start) % 3600 != 0) {
                throw StandInServer.Reply.message("预订时段不正确");
            }
            for (JsonObject order : orders) {
                if (!order.get("IsCancel").getAsBoolean() && order.getAsJsonObject("MeetingRoom").get("Id").equals(room.get("Id"))
                        && order.get("StartAt").getAsLong() < end && order.get("EndAt").getAsLong() > start) {
                    throw StandInServer.Reply.message("该时段已被预订");
                }
            }
            double total = room.get("UnitPrice").getAsDouble() * (end - start) / 3600;
            JsonArray items = new JsonArray();
            if (body.has("MeetingRoomItems")) {
                for (JsonElement e : body.getAsJsonArray("MeetingRoomItems")) {
                    JsonObject item = e.getAsJsonObject();
                    int quantity = item.has("Quantity") ? item.get("Quantity").getAsInt() : 0;
                    JsonObject product = product(room, item.get("ProductId").getAsString());
                    if (quantity > 0) {
                        JsonObject line = new JsonObject();
                        line.addProperty("Id", UUID.randomUUID().toString());
                        line.addProperty("ProductId", product.get("Id").getAsString());
                        line.add("Product", product);
                        line.addProperty("Quantity", quantity);
                        line.addProperty("UnitPrice", product.get("UnitPrice").getAsDouble());
                        line.addProperty("TotalFee", quantity * product.get("UnitPrice").getAsDouble());
                        total += quantity * product.get("UnitPrice").getAsDouble();
                        items.add(line);
                    }
                }
            }
            JsonObject order = new JsonObject();
            order.addProperty("Id", UUID.randomUUID().toString());
            order.addProperty("UserId", me.get("Id").getAsString());
            order.add("MeetingRoom", room);
            order.addProperty("StartAt", start);
            order.addProperty("EndAt", end);
            order.addProperty("Remark", body.has("Remark") && !body.get("Remark").isJsonNull() ? body.get("Remark").getAsString() : "");
            order.add("MeetingRoomItems", items);
            order.addProperty("TotalFee", total);
            order.addProperty("IsPaid", false);
            order.addProperty("IsCancel", false);
            orders.add(order);
            JsonObject id = new JsonObject();
            id.addProperty("Id", order.get("Id").getAsString());
            return id;
        });

        server.route("GET", "api/MeetingRoom/MyOrders", call -> {
            String me = call.me().get("Id").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject order : orders) {
                if (me.equals(order.get("UserId").getAsString())) {
                    mine.add(0, order);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("Orders", StandInServer.GSON.toJsonTree(StandInServer.page(mine, call)));
            return BusinessApi.out(call, answer);
        });

        server.payments.put("MeetingRoom", call -> {
            String me = call.me().get("Id").getAsString();
            for (JsonObject order : orders) {
                if (order.get("Id").getAsString().equals(call.param("orderId")) && me.equals(order.get("UserId").getAsString())) {
                    if (order.get("IsPaid").getAsBoolean() || order.get("IsCancel").getAsBoolean()) {
                        throw StandInServer.Reply.message("订单无需支付");
                    }
                    return ProfileApi.payRequest(order.get("Id").getAsString(), order.get("TotalFee").getAsDouble());
                }
            }
            throw StandInServer.Reply.message("订单不存在");
        });

        server.route("PATCH", "api/User/BandWxAccount", call -> {
            JsonObject me = call.me();
            JsonElement code = call.json().get("Authcode");
            if (code == null || code.isJsonNull() || code.getAsString().isEmpty()) {
                throw StandInServer.Reply.message("微信授权码不能为空");
            }
            server.accounts.bindWechat(me, code.getAsString());
            return null;
        });

        // The mini program backend registers a WeChat user and answers its own account info.
        server.route("POST", "mini/account/app_register", call -> {
            JsonObject body = call.json();
            if (!body.has("openid") || !body.has("unionid")) {
                throw StandInServer.Reply.message("openid and unionid are required");
            }
            JsonObject data = new JsonObject();
            data.addProperty("openid", body.get("openid").getAsString());
            data.addProperty("unionid", body.get("unionid").getAsString());
            data.add("nick_name", body.get("nick_name"));
            data.add("avatar_url", body.get("avatar_url"));
            data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            return answer;
        });
    }

    private static JsonObject room(String id) {
        for (JsonObject room : BusinessApi.rooms()) {
            if (room.get("Id").getAsString().equals(id)) {
                return room;
            }
        }
        throw StandInServer.Reply.message("会议室不存在");
    }

    private static JsonObject product(JsonObject room, String id) {
        for (JsonElement e : room.getAsJsonArray("Products")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw StandInServer.Reply.message("增值服务不存在");
    }
}
