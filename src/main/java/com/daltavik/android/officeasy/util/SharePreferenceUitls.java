/*
 * Stores simple values in the "share_data" preferences file, and stores whole objects
 * Java-serialized as Base64 strings in a named preferences file. put, get and remove work on
 * "share_data" through the given context. save and load use the application instance and any file
 * name. Every write uses apply, which saves to disk in the background.
 */
package com.daltavik.android.officeasy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.daltavik.android.officeasy.application.OEApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences工具类
 */
public class SharePreferenceUitls {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据：String、boolean按原类型保存，其他对象保存其toString()
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Boolean is the only type kept as itself. An Integer 5, for example, is stored as the
        // string "5".
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object == null) {
            // Putting null deletes the key instead of storing anything.
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型取：boolean默认值取boolean，其他取String
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // Any default that is not a Boolean makes this read a String. Callers that stored numbers
        // get them back as text and must parse them.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // A null default returns null when the key is absent.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * 移除某个key
     */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * 把可序列化的对象以Base64保存到文件file的key下
     */
    public static void save(String file, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The object and everything it references must be Serializable. If not, writeObject
            // throws, the trace is printed, and nothing is saved.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            OEApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取save保存的对象，没有或无法读取时返回null
     */
    public static Object load(String file, String key) {
        // This must use the same file and key that save was given.
        String value = OEApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
