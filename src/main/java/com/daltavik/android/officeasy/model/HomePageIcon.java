/*
 * Holds a user's home screen icons in two lists, shown and hidden, and merges them with the
 * server's plugin list. sync loads the saved layout, has keepOffered drop or refresh stored icons,
 * places new plugins with isContainItem as the duplicate test, appends More last and saves.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;

import java.util.ArrayList;

/**
 * 当前用户首页图标的数据
 */

public class HomePageIcon implements Serializable {
    public ArrayList<OEPlugin> shownIconArr = new ArrayList<>();    //显示在界面中的图标
    public ArrayList<OEPlugin> hiddenIconArr = new ArrayList<>();   //没有显示的图标

    /**
     * 判断显示或隐藏的图标中，是否已经有DeepLink相同的item。
     *
     * @param item 需要判断的item
     *
     * @return boolean 本地是否已经有了这个图标
     */
    public boolean isContainItem(OEPlugin item) {
        // Compares DeepLink, not Id, so two plugins with different ids but the same link count as
        // already present.
        for (int i = 0; i < shownIconArr.size(); i++) {
            if (shownIconArr.get(i).DeepLink.equals(item.DeepLink))
                return true;
        }
        for (int i = 0; i < hiddenIconArr.size(); i++) {
            if (hiddenIconArr.get(i).DeepLink.equals(item.DeepLink))
                return true;
        }
        return false;
    }

    /**
     * 读取file（同名key）下保存的图标面板，并与服务器给的图标对齐：服务器不再提供的移除，其余换成服务器的最新内容；
     * 新的图标中服务器排在面板上的（DisplayOrder大于0）在面板有空位时加入面板，其余放入隐藏的图标，供"更多"里添加。
     * 面板最多8个，"More"总在最后。保存后返回。
     */
    public static HomePageIcon sync(String file, ArrayList<OEPlugin> plugins) {
        HomePageIcon icons = (HomePageIcon) SharePreferenceUitls.load(file, file);
        if (icons == null) {
            icons = new HomePageIcon();
        }
        // Pruning first means the duplicate test below sees only icons that are still offered,
        // each already carrying its current DeepLink.
        keepOffered(icons.shownIconArr, plugins);
        keepOffered(icons.hiddenIconArr, plugins);
        OEPlugin more = null;
        // Example: 6 icons shown, then new plugins A (DisplayOrder 2), B (0) and C (5). A makes 7,
        // B goes hidden for its order, and C goes hidden because shown is full; More then makes 8.
        // Saved shown icons are not cut to fit, so the limit of 7 only stops additions.
        for (OEPlugin plugin : plugins) {
            if ("More".equals(plugin.Code)) {
                more = plugin;
            } else if (!icons.isContainItem(plugin)) {
                (plugin.DisplayOrder > 0 && icons.shownIconArr.size() < 7 ? icons.shownIconArr : icons.hiddenIconArr).add(plugin);
            }
        }
        if (more != null) {
            icons.shownIconArr.add(more);
        }
        SharePreferenceUitls.save(file, file, icons);
        return icons;
    }

    /** Replaces each icon of list by the offered one with its Id, dropping those not offered and "More" (added back last). */
    private static void keepOffered(ArrayList<OEPlugin> list, ArrayList<OEPlugin> plugins) {
        // Walks backwards so that remove(i) does not skip the entry that shifts into its place.
        for (int i = list.size() - 1; i >= 0; i--) {
            OEPlugin offered = null;
            // There is no break, so if several plugins share the Id, the last one wins.
            for (OEPlugin plugin : plugins) {
                if (plugin.Id.equals(list.get(i).Id)) {
                    offered = plugin;
                }
            }
            if (offered == null || "More".equals(offered.Code)) {
                list.remove(i);
            } else {
                list.set(i, offered);
            }
        }
    }
}
