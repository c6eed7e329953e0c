/*
 * Part of the stand-in backend (see StandInServer): the profile, account, certification and invoice endpoints.
 * Seeded from seed-profile.json (the companies one can be certified into, their projects, payments not yet
 * invoiced, past invoices). Certification waits for the park's staff, which a run stands in for with
 * approve(userId); an invoice's postage is an order paid by WeChat Pay, which is not here, so it stays unpaid.
 */
package com.daltavik.android.officeasy.standin;

import static com.daltavik.android.officeasy.standin.Accounts.id;
import static com.daltavik.android.officeasy.standin.Accounts.password;
import static com.daltavik.android.officeasy.standin.Accounts.phone;
import static com.daltavik.android.officeasy.standin.Accounts.str;

import com.daltavik.android.officeasy.standin.StandInServer.Call;
import com.daltavik.android.officeasy.standin.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class ProfileApi {

    private static final Map<StandInServer, ProfileApi> OF = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String EMAIL = "[^@\\s]+@([\\w-]+(\\.[\\w-]+)+)";

    private final StandInServer server;
    private final JsonObject seed = StandInServer.seed("seed-profile.json").getAsJsonObject();
    /** Payments (the Payment model plus UserId, Type and Invoiced); other areas add what users pay for. */
    public final List<JsonObject> payments = new ArrayList<>();
    /** Invoices (the Invoice model plus UserId). */
    public final List<JsonObject> invoices = new ArrayList<>();
    /** Business cards by user id. */
    public final Map<String, JsonObject> cards = new HashMap<>();
    /** Feedback sent, and e-invoices mailed ({InvoiceId, Email}), kept for runs to read. */
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> mails = new ArrayList<>();
    /** Pending certification requests by user id. */
    public final Map<String, JsonObject> certifications = new HashMap<>();

    private ProfileApi(StandInServer server) {
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("Payments")) {
            payments.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("Invoices")) {
            invoices.add(e.getAsJsonObject());
        }
    }

    /** This area's state on server. */
    public static ProfileApi of(StandInServer server) {
        return OF.get(server);
    }

    static void register(StandInServer server) {
        ProfileApi p = new ProfileApi(server);
        OF.put(server, p);
        server.route("PATCH", "api/User/Information", p::information);
        server.route("PATCH", "api/User/Info", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            me.addProperty("NickName", required(str(body, "NickName"), "昵称不能为空"));
            String key = key(body, "Avatar");
            if (key != null) {
                me.add("Avatar", Uploads.picture(call, key));
            }
            return null;
        });
        server.route("PATCH", "api/UserCard/Information", call -> {
            JsonObject me = call.me();
            JsonObject card = call.json();
            required(str(card, "RealName"), "请输入真实名称");
            phone(str(card, "PhoneNumber1"));
            JsonObject old = p.cards.get(id(me));
            card.addProperty("Id", old != null ? str(old, "Id") : UUID.randomUUID().toString());
            p.cards.put(id(me), card);
            return null;
        });
        server.route("PATCH", "api/User/UpdatePassword", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            if (!server.accounts.checkPassword(me, str(body, "OldPassword"))) {
                throw Reply.message("原密码不正确");
            }
            server.accounts.setPassword(me, password(str(body, "NewPassword")));
            return null;
        });
        server.route("PATCH", "api/User/UpdatePhoneNumber", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            String old = str(me, "MobileNumber");
            String oldCode = str(body, "OldNumberSecurityCode");
            if (old == null || oldCode == null || !oldCode.equals(server.accounts.lastCode(old))) {
                throw Reply.message("原手机号验证码错误或已过期");
            }
            String phone = p.freePhone(me, str(body, "NewPhoneNumber"));
            server.accounts.code(phone, str(body, "NewNumberSecurityCode"));
            server.accounts.code(old, oldCode);
            if (old.equals(str(me, "Name"))) {
                me.addProperty("Name", phone);
            }
            me.addProperty("MobileNumber", phone);
            return null;
        });
        server.route("PATCH", "api/User/BandPhoneNumber", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            if (str(me, "MobileNumber") != null && !str(me, "MobileNumber").isEmpty()) {
                throw Reply.message("当前账号已绑定手机号");
            }
            String phone = p.freePhone(me, str(body, "NewPhoneNumber"));
            String password = password(str(body, "Password"));
            server.accounts.code(phone, str(body, "NewNumberSecurityCode"));
            server.accounts.setPassword(me, password);
            me.addProperty("MobileNumber", phone);
            me.addProperty("Name", phone);
            return null;
        });
        server.route("POST", "api/MISC/Feedback", call -> {
            JsonObject me = call.me();
            JsonObject f = new JsonObject();
            f.addProperty("UserId", id(me));
            f.addProperty("Message", required(str(call.json(), "Message"), "请输入反馈内容"));
            p.feedback.add(f);
            return null;
        });
        server.route("POST", "api/Certification/CertifiedByEmail", call -> {
            JsonObject me = p.notCertified(call);
            String email = email(str(call.json(), "Email"));
            JsonObject company = null;
            for (JsonElement c : p.seed.getAsJsonArray("Companies")) {
                if (email.toLowerCase().endsWith("@" + str(c.getAsJsonObject(), "Domain"))) {
                    company = c.getAsJsonObject();
                }
            }
            if (company == null) {
                throw Reply.message("该邮箱不是已入驻企业的工作邮箱");
            }
            me.addProperty("Email", email);
            p.pending(me, 0, company.deepCopy(), new JsonObject());
            return null;
        });
        server.route("POST", "api/Certification/CertifiedByManual", call -> {
            JsonObject me = p.notCertified(call);
            JsonObject body = call.json();
            String realName = required(str(body, "RealName"), "请输入真实名称");
            String name = required(str(body, "Company"), "请输入公司名称");
            String card = key(body, "UserCard");
            String badge = key(body, "Badge");
            if (card == null && badge == null) {
                throw Reply.message("请上传任意一个职业证明");
            }
            String phone = str(me, "MobileNumber");
            if (phone == null || phone.isEmpty()) {
                phone = p.freePhone(me, str(body, "PhoneNumber"));
                server.accounts.code(phone, str(body, "SecurityCode"));
                me.addProperty("MobileNumber", phone);
            }
            JsonObject company = p.company(name);
            if (company == null) {
                company = new JsonObject();
                company.addProperty("Id", UUID.randomUUID().toString());
                company.addProperty("Name", name);
            }
            me.addProperty("RealName", realName);
            me.addProperty("Occupation", str(body, "Occupation"));
            JsonObject request = new JsonObject();
            request.addProperty("Department", str(body, "Department"));
            request.add("UserCard", card == null ? JsonNull.INSTANCE : Uploads.picture(call, card));
            request.add("Badge", badge == null ? JsonNull.INSTANCE : Uploads.picture(call, badge));
            p.pending(me, 1, company, request);
            return null;
        });
        server.route("DELETE", "api/Certification", call -> {
            JsonObject me = call.me();
            if (me.get("CertifyStatus").getAsInt() == 0) {
                throw Reply.message("您还没有加入公司");
            }
            p.certifications.remove(id(me));
            me.addProperty("CertifyStatus", 0);
            for (String k : new String[]{"Company", "CurrentCompany", "ProjectId", "ProjectName"}) {
                me.add(k, JsonNull.INSTANCE);
            }
            me.add("Projects", new JsonArray());
            me.add("UserCompanys", new JsonArray());
            return null;
        });
        server.route("GET", "api/EntInfo/ByKeyword", call -> {
            call.me();
            String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
            JsonArray found = new JsonArray();
            for (JsonElement c : p.seed.getAsJsonArray("Companies")) {
                JsonObject o = c.getAsJsonObject();
                if (!keyword.isEmpty() && (str(o, "Name").contains(keyword) || str(o, "Abbreviation").contains(keyword))) {
                    found.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("Companys", found);
            return o;
        });
        server.route("PATCH", "api/User/SetDefaultProject", call -> {
            JsonObject me = call.me();
            String projectId = str(call.json(), "ProjectId");
            for (JsonElement e : me.getAsJsonArray("Projects")) {
                if (str(e.getAsJsonObject(), "Id").equals(projectId)) {
                    me.addProperty("ProjectId", projectId);
                    me.addProperty("ProjectName", str(e.getAsJsonObject(), "Name"));
                    return null;
                }
            }
            throw Reply.message("不是您所在公司的项目");
        });
        server.route("GET", "api/Payment/NotInvoice", call -> {
            String type = call.param("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject pay : p.notInvoiced(call.me())) {
                if (type == null || type.isEmpty() || type.equalsIgnoreCase(str(pay, "Type"))) {
                    list.add(pay);
                }
            }
            JsonObject o = new JsonObject();
            o.add("Payments", StandInServer.GSON.toJsonTree(StandInServer.page(list, call)));
            return o;
        });
        server.route("GET", "api/Settings/All", call -> p.seed.get("Settings"));
        server.route("POST", "api/Invoice/Request", p::invoice);
        server.route("GET", "api/Invoice/MyHistory", call -> {
            List<JsonObject> mine = p.invoicesOf(call.me());
            JsonObject o = new JsonObject();
            o.add("Invoices", StandInServer.GSON.toJsonTree(StandInServer.page(mine, call)));
            return o;
        });
        server.route("GET", "api/Invoice/Email", call -> {
            JsonObject inv = p.invoiceOf(call.me(), call.param("InvoiceId"));
            if (inv.get("TypeId").getAsInt() != 0 || inv.get("StatusId").getAsInt() != 2) {
                throw Reply.message("只有已开具的电子发票可以重发");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("InvoiceId", str(inv, "Id"));
            mail.addProperty("Email", email(call.param("Email")));
            p.mails.add(mail);
            return null;
        });
        server.route("PATCH", "api/Invoice/Email", call -> {
            JsonObject body = call.json();
            JsonObject inv = p.invoiceOf(call.me(), str(body, "InvoiceId"));
            if (inv.get("TypeId").getAsInt() != 0) {
                throw Reply.message("纸质发票没有接收邮箱");
            }
            inv.addProperty("Email", email(str(body, "Email")));
            return null;
        });
        // The postage of a paper invoice: its order id is the invoice's id.
        server.payments.put("Invoice", call -> {
            JsonObject inv = p.invoiceOf(call.me(), call.param("orderId"));
            if (!inv.get("NeedToPaid").getAsBoolean() || inv.get("StatusId").getAsInt() != 0) {
                throw Reply.message("该订单无需支付");
            }
            return payRequest(str(inv, "Id"), inv.get("PostalFee").getAsDouble());
        });
    }

    /** The WeChat Pay request for an order (WxpayResponse's fields); nothing pays it here. */
    static JsonObject payRequest(String orderId, double amount) throws Exception {
        JsonObject o = new JsonObject();
        // The appId and partnerId are fixed values in this stub, where WeChat Pay expects the ids
        // registered for the app and the merchant.
        o.addProperty("appId", "wxstandin");
        o.addProperty("partnerId", "1900000109");
        o.addProperty("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("packageValue", "Sign=WXPay");
        o.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        String s = o.toString() + orderId + amount;
        // This sign is an uppercase MD5 of the JSON text so far, followed by the order id and the
        // amount, with no key. WeChat Pay instead signs the request's sorted parameters with the
        // merchant's key, so WeChat Pay would not accept this sign.
        o.addProperty("sign", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toString(16).toUpperCase());
        return o;
    }

    /** The park's staff approve the user's pending certification: the company's projects become theirs. */
    public synchronized void approve(String userId) {
        JsonObject me = server.accounts.byId(userId);
        JsonObject company = me.getAsJsonObject("Company");
        JsonArray projects = new JsonArray();
        JsonObject known = company(str(company, "Name"));
        if (known != null) {
            for (JsonElement id : known.getAsJsonArray("ProjectIds")) {
                for (JsonElement pr : seed.getAsJsonArray("Projects")) {
                    if (str(pr.getAsJsonObject(), "Id").equals(id.getAsString())) {
                        projects.add(pr.deepCopy());
                    }
                }
            }
        }
        JsonObject first = projects.size() > 0 ? projects.get(0).getAsJsonObject() : new JsonObject();
        me.addProperty("CertifyStatus", 2);
        me.add("Projects", projects);
        me.addProperty("ProjectId", str(first, "Id"));
        me.addProperty("ProjectName", str(first, "Name"));
        me.addProperty("CurrentCompany", str(company, "Id"));
        JsonObject uc = new JsonObject();
        uc.addProperty("Id", UUID.randomUUID().toString());
        uc.addProperty("IsCertified", 1);
        uc.addProperty("IsCurrent", true);
        JsonObject c = new JsonObject();
        c.addProperty("Id", str(company, "Id"));
        c.addProperty("Name", str(company, "Name"));
        uc.add("Company", c);
        JsonArray ucs = new JsonArray();
        ucs.add(uc);
        me.add("UserCompanys", ucs);
        certifications.remove(userId);
    }

    private Object information(Call call) {
        JsonObject me = call.me();
        JsonObject body = call.json();
        String key = String.valueOf(str(body, "InfoKey"));
        String value = str(body, "InfoValue");
        switch (key) {
            case "NickName":
                me.addProperty(key, required(value, "昵称不能为空"));
                break;
            case "Gender":
                if (!"1".equals(value) && !"2".equals(value)) {
                    throw Reply.message("性别不正确");
                }
                me.addProperty(key, value);
                break;
            case "Description":
                me.addProperty(key, value == null ? "" : value);
                break;
            case "Avatar":
            case "Background":
                me.add(key, Uploads.picture(call, required(value, "请先上传图片")));
                break;
            default:
                throw Reply.message("不能修改的信息：" + key);
        }
        return me;
    }

    private Object invoice(Call call) {
        JsonObject me = call.me();
        JsonObject body = call.json();
        JsonArray chosen = body.get("Payments") instanceof JsonArray ? body.getAsJsonArray("Payments") : new JsonArray();
        if (chosen.size() == 0) {
            throw Reply.message("请选择要开票的账单");
        }
        List<JsonObject> open = notInvoiced(me);
        List<JsonObject> pays = new ArrayList<>();
        double total = 0;
        for (JsonElement e : chosen) {
            JsonObject pay = null;
            for (JsonObject o : open) {
                if (str(o, "Id").equals(str(e.getAsJsonObject(), "Id"))) {
                    pay = o;
                }
            }
            if (pay == null || pays.contains(pay)) {
                throw Reply.message("账单不存在或已开过发票");
            }
            pays.add(pay);
            total += pay.get("TotalAmount").getAsDouble();
        }
        int type = body.get("TypeId").getAsInt();
        required(str(body, "Title"), "请填写发票抬头");
        if (type == 0) {
            body.addProperty("Email", email(str(body, "Email")));
        } else if (type == 1) {
            required(str(body, "Recipient"), "请填写收件人");
            required(str(body, "PhoneNumber"), "请填写联系电话");
            required(str(body, "Address"), "请填写邮寄地址");
        } else {
            throw Reply.message("发票类型不正确");
        }
        JsonObject postage = seed.getAsJsonObject("Settings").getAsJsonObject("InvoiceSettings");
        boolean due = type == 1 && total < postage.get("FreePostageAmount").getAsDouble();
        JsonObject inv = body.deepCopy();
        inv.addProperty("Id", "inv" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        inv.addProperty("UserId", id(me));
        inv.addProperty("Name", str(me, "RealName") != null ? str(me, "RealName") : str(me, "NickName"));
        inv.addProperty("TotalAmount", total);
        inv.addProperty("NeedToPaid", due);
        inv.addProperty("PostalFee", due ? postage.get("PostalFee").getAsDouble() : 0);
        inv.addProperty("StatusId", due ? 0 : 1);
        inv.add("WayBillNum", JsonNull.INSTANCE);
        inv.add("Note", JsonNull.INSTANCE);
        inv.addProperty("ApplicationTime", System.currentTimeMillis() / 1000);
        JsonArray list = new JsonArray();
        for (JsonObject pay : pays) {
            pay.addProperty("Invoiced", true);
            list.add(pay);
        }
        inv.add("Payments", list);
        invoices.add(inv);
        JsonObject o = new JsonObject();
        o.addProperty("OrderID", str(inv, "Id"));
        return o;
    }

    private List<JsonObject> notInvoiced(JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pay : payments) {
            if (id(me).equals(str(pay, "UserId")) && !(pay.has("Invoiced") && pay.get("Invoiced").getAsBoolean())) {
                list.add(pay);
            }
        }
        return list;
    }

    /** The user's invoices, newest first. */
    private List<JsonObject> invoicesOf(JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject inv : invoices) {
            if (id(me).equals(str(inv, "UserId"))) {
                list.add(inv);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("ApplicationTime").getAsLong(), a.get("ApplicationTime").getAsLong()));
        return list;
    }

    private JsonObject invoiceOf(JsonObject me, String id) {
        for (JsonObject inv : invoicesOf(me)) {
            if (str(inv, "Id").equals(id)) {
                return inv;
            }
        }
        throw Reply.message("发票不存在");
    }

    private JsonObject notCertified(Call call) {
        JsonObject me = call.me();
        if (me.get("CertifyStatus").getAsInt() == 2) {
            throw Reply.message("您已通过认证，如需更换公司请先退出当前公司");
        }
        return me;
    }

    /** Waits for the staff: status 1 (pending), type 0 email or 1 manual, the company shown as the user's. */
    private void pending(JsonObject me, int type, JsonObject company, JsonObject request) {
        company.remove("Domain");
        company.remove("ProjectIds");
        me.addProperty("CertifyStatus", 1);
        me.addProperty("CertifyType", type);
        me.add("Company", company);
        request.addProperty("CertifyType", type);
        certifications.put(id(me), request);
    }

    private JsonObject company(String name) {
        for (JsonElement c : seed.getAsJsonArray("Companies")) {
            if (str(c.getAsJsonObject(), "Name").equals(name)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** A well-formed number no other account has. */
    private String freePhone(JsonObject me, String phone) {
        phone(phone);
        JsonObject owner = server.accounts.byPhone(phone);
        if (owner != null && owner != me) {
            throw Reply.message("该手机号已被其他账号使用");
        }
        return phone;
    }

    private static String key(JsonObject body, String name) {
        String key = body.get(name) instanceof JsonObject ? str(body.getAsJsonObject(name), "ResourceKey") : null;
        return key == null || key.isEmpty() ? null : key;
    }

    private static String email(String email) {
        if (email == null || !email.trim().matches(EMAIL)) {
            throw Reply.message("请输入正确的邮箱");
        }
        return email.trim();
    }

    private static String required(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw Reply.message(message);
        }
        return value;
    }
}
