/*
 * Turns a Retrofit response into either a parsed entity or an exception chosen by the HTTP status.
 * fromJson parses a 200 body with Gson into the requested class. Validate only checks the status,
 * for calls that return no body. Both map 401 to UnauthorizedException, map 400 or 500 to a
 * ServerException built from the JSON error body, and throw a plain RuntimeException for any other
 * code. The activities here call fromJson inside their onNext listeners, so a thrown exception
 * ends that listener at once.
 */
package com.daltavik.android.officeasy.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Retrofit请求Response转对象实体工具类
 */
public class ResponseConvertUtils {
    public static <T> T fromJson(Response<JsonObject> jsonObject, Class<T> classOfT) throws RuntimeException {
        if (jsonObject.code() == 200) {
            // Gson reads the JsonObject's JSON text, and fields absent from the JSON keep their
            // Java defaults in the new entity.
            return new Gson().fromJson(jsonObject.body().toString(), classOfT);
        } else if (jsonObject.code() == 401) {
            throw new UnauthorizedException(jsonObject.errorBody().toString());
        } else if (jsonObject.code() == 400 || jsonObject.code() == 500) {
            String error = "";
            String error_description = "";
            try {
                // errorBody().string() reads and closes the body, so it can be read once only; a
                // body that is not JSON throws here and is rewrapped below.
                JSONObject message = new JSONObject(jsonObject.errorBody().string());
                // optString gives "" when "Message" is absent, so a body with only "error" and
                // "error_description" takes the "error" branch.
                if (!TextUtils.isEmpty(message.optString("Message"))) {
                    error = "ServerException";
                    error_description = message.getString("Message");
                } else {
                    error = message.getString("error");
                    error_description = message.getString("error_description");
                }
            } catch (Exception ex) {
                // Any parse failure, including a missing "error" or "error_description" key,
                // becomes a RuntimeException that keeps only the parser's message.
                throw new RuntimeException(ex.getMessage());
            }
            // Reached only after parsing succeeds; for example, a 500 body {"Message":"x"} gives
            // ServerException("ServerException", "x").
            throw new ServerException(error, error_description);
        } else {
            throw new RuntimeException(jsonObject.errorBody().toString());
        }

    }

    public static void Validate(Response<NoBodyEntity> jsonObject) throws RuntimeException {
        if (jsonObject.code() == 200) {
            return;
        } else if (jsonObject.code() == 401) {
            throw new UnauthorizedException(jsonObject.errorBody().toString());
        } else if (jsonObject.code() == 404) {
            throw new RuntimeException("找不到服务器资源路径");
        } else if (jsonObject.code() == 400 || jsonObject.code() == 500) {
            String error = "";
            String error_description = "";
            try {
                JSONObject message = new JSONObject(jsonObject.errorBody().string());
                if (!TextUtils.isEmpty(message.optString("Message"))) {
                    error = "ServerException";
                    error_description = message.getString("Message");
                } else {
                    error = message.getString("error");
                    error_description = message.getString("error_description");
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage());
            }
            throw new ServerException(error, error_description);
        } else {
            throw new RuntimeException(jsonObject.errorBody().toString());
        }
    }
}
