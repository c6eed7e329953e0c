/*
 * A horizontal title bar inflated from actionbar_trans_me that exposes its title text and two
 * setting buttons as public fields for callers to configure. Callers can also set the height of a
 * status-bar spacer view and clear the root background to make the bar see-through. The layout is
 * inflated by init, which the one- and two-argument constructors call.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

/**
 * 半透明标题
 */
public class MeTranslucentActionBar extends LinearLayout {
    private Context mContext;

    /** 整个透明UI的根布局 */
    private View layRoot;
    /** 状态栏 */
    private View vStatusBar;
    /** 标题 */
    public TextView titleTv;
    public RelativeLayout settingBtn;
    public RelativeLayout settingWhiteBtn;
    
    public MeTranslucentActionBar(Context context) {
        this(context, null);
    }

    public MeTranslucentActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public MeTranslucentActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        // With this bar as root, the layout's children are attached to it and the call returns
        // this bar, so the lookups search its own tree.
        View rootView = inflate(getContext(), R.layout.actionbar_trans_me, this);
        layRoot = rootView.findViewById(R.id.lay_transroot);
        vStatusBar = rootView.findViewById(R.id.v_statusbar);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        settingBtn = (RelativeLayout) rootView.findViewById(R.id.setting_btn);
        settingWhiteBtn = (RelativeLayout) rootView.findViewById(R.id.setting_white_btn);
    }

    /** 设置状态栏高度 */
    public void setStatusBarHeight(int statusBarHeight) {
        // This relies on v_statusbar already having layout params from inflation. The height is in
        // pixels, for example 60 makes the spacer 60 px tall.
        ViewGroup.LayoutParams layoutParams = vStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        vStatusBar.setLayoutParams(layoutParams);
    }

    /**
     * 是否需要透明色
     */
    public void setNeedTranslucent() {
        setNeedTranslucent(true);
    }

    /**
     * 是否需要透明色
     */
    public void setNeedTranslucent(boolean ifNeedTrans) {
        // Passing false does nothing and does not restore a background that was removed earlier.
        if (ifNeedTrans) {
            // With no background drawable, whatever lies behind the root shows through.
            layRoot.setBackgroundDrawable(null);
        }
    }
}
