package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.daltavik.android.officeasy.R;

/**
 * Shows a one-item menu (layout menu_pop_window) in the given PopupWindow, dropping down from the
 * anchor with its right edge on the anchor's; a tap outside closes it, a tap on menu_tv calls the
 * listener.
 */
public class MenuPopupWindow {
    public MenuPopupWindow(Context context, View contentView, PopupWindow popupWindow, View anchor,
                           View.OnClickListener listener) {
        contentView.findViewById(R.id.menu_tv).setOnClickListener(listener);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets a touch outside close the window; transparent keeps the
        // layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Measured before showing, because the offset below needs the menu's width.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For example, a 300px anchor and a 200px menu give an x offset of 100, which puts the
        // right edges together.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - contentView.getMeasuredWidth(), 0);
    }
}
