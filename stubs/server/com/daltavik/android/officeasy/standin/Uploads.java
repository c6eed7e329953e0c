/*
 * Part of the stand-in backend (see StandInServer): the upload service the app reaches through the
 * upload client (stubs/java com.qiniu.android). GET api/Qiniu/UploadToken gives a signed-in user an
 * upload token; POST upload takes a multipart form (token, key, file), keeps the bytes under the key
 * and answers {"key", "hash"}; GET files/{key} serves them back. Other areas turn a key the app sends
 * them into a picture with picture(call, key).
 */
package com.daltavik.android.officeasy.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Uploads {

    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static void register(StandInServer server) {
        Uploads uploads = new Uploads();
        server.route("GET", "api/Qiniu/UploadToken", call -> {
            call.me();
            String token = "up-" + UUID.randomUUID().toString().replace("-", "");
            uploads.tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("Token", token);
            o.addProperty("Domain", call.baseUrl() + "files/");
            return o;
        });
        server.route("POST", "upload", uploads::upload);
        server.route("GET", "files/{key}", call -> {
            byte[] bytes = uploads.files.get(call.param("key"));
            if (bytes == null) {
                throw new StandInServer.Reply(404, error("no such file or directory"));
            }
            return bytes;
        });
    }

    /** A Pictrue (the model) for an uploaded key, its ImageURL served by this stand-in. */
    public static JsonObject picture(StandInServer.Call call, String key) {
        JsonObject p = new JsonObject();
        p.addProperty("ID", key);
        p.addProperty("ImageURL", call.baseUrl() + "files/" + key);
        p.addProperty("ResourceKey", key);
        p.add("Height", null);
        p.add("Width", null);
        return p;
    }

    private Object upload(StandInServer.Call call) throws Exception {
        Map<String, byte[]> form = multipart(call);
        byte[] token = form.get("token");
        if (token == null || !tokens.contains(new String(token, StandardCharsets.UTF_8))) {
            throw new StandInServer.Reply(401, error("bad token"));
        }
        byte[] file = form.get("file");
        if (file == null) {
            throw new StandInServer.Reply(400, error("file is empty"));
        }
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(file);
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hex.toString();
        files.put(key, file);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hex.toString());
        return o;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(StandInServer.Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = call.contentType.indexOf("boundary=");
        if (!call.contentType.startsWith("multipart/form-data") || b < 0) {
            throw new StandInServer.Reply(400, error("invalid multipart format"));
        }
        String boundary = "--" + call.contentType.substring(b + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the text search.
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf("\r\n" + boundary, at + boundary.length());
            int headersEnd = body.indexOf("\r\n\r\n", at);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = body.substring(at, headersEnd);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return parts;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
