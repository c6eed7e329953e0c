package com.daltavik.android.officeasy.model;

import java.io.Serializable;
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
        // Shown icons are checked before hidden ones; the first match returns true.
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
}
