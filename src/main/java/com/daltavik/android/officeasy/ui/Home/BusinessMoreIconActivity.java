/*
 * Overrides iconFile so the inherited add-function screen works on the "BusPageIcon" entry.
 */
package com.daltavik.android.officeasy.ui.Home;

/**
 * 商务页的添加功能：同MoreIconActivity，商务页的功能面板保存在"BusPageIcon"下。
 */
public class BusinessMoreIconActivity extends MoreIconActivity {

    @Override
    protected String iconFile() {
        return "BusPageIcon";
    }
}
