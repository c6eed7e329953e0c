/*
 * add ignores duplicates, and both finish methods remove the activity from the list as well as
 * finishing it. The finish methods are instance methods, but they act on the same static list that
 * add and remove use.
 */
package com.daltavik.android.officeasy.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的页面（BaseAppCompatActivity创建时加入，销毁时移除），用于一次关闭多个页面。
 * 列表是静态的，所以每次new出来的实例操作的是同一份记录。
 */
public class ActivityManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        // The contains check stops a second add of the same activity from creating a duplicate
        // entry that one remove would leave behind.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录中的页面
     */
    public void finishAll() {
        // Iterates over a copy so that any remove() reached while finishing cannot change the list
        // being looped over.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities already finishing are skipped so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared at once rather than waiting for each onDestroy to remove its own
        // entry.
        activities.clear();
    }

    /**
     * 关闭指定页面
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
