/*
 * Builds a horizontal action bar by inflating a layout into itself and exposing its location text
 * and its message and scan buttons as public fields for callers to wire up. A separate status-bar
 * spacer can be resized to the status bar height, and the root background can be cleared so the
 * content behind it shows through.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

public class TranslucentActionBar extends LinearLayout {
	private Context mContext;
	private View layRoot;
	private View vStatusBar;
	public TextView buildingLocationTv;
	public ImageButton messageBtn;
	public ImageButton scanCodeBtn;

	public TranslucentActionBar(Context context) {
		this(context, null);
	}

	public TranslucentActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	public TranslucentActionBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private void init() {
		this.setOrientation(HORIZONTAL);
		// Inflating with this as the root attaches the layout's children directly to the bar. The
		// lookups below must run after inflation, or they find nothing.
		View view = inflate(getContext(), R.layout.actionbar_trans, this);
		layRoot = view.findViewById(R.id.lay_transroot);
		vStatusBar = view.findViewById(R.id.v_statusbar);
		buildingLocationTv = (TextView) view.findViewById(R.id.building_location_tv);
		messageBtn = (ImageButton) view.findViewById(R.id.message_btn);
		scanCodeBtn = (ImageButton) view.findViewById(R.id.scanCodeBtn);
	}

	/**
	 * 设置vStatusBar的高度
	 * 
	 * @param h
	 *            statusbar的高度
	 */
	public void setStatusBarHeight(int h) {
		ViewGroup.LayoutParams params = vStatusBar.getLayoutParams();
		// Changes the existing params so the spacer keeps its other layout settings. The
		// setLayoutParams call is what makes the new height take effect in layout.
		params.height = h;
		vStatusBar.setLayoutParams(params);
	}

	/**
	 * 设置actionbar透明无背景，即layRoot背景为null
	 */
	public void setNeedTranslucent() {
		setNeedTranslucent(true);
	}

	/**
	 * 设置actionbar透明无背景色即layRoot背景为null<br>
	 * 参数true:为透明；<br>
	 * false 不做处理（return）
	 * 
	 * @param doTranslucent
	 */
	public void setNeedTranslucent(boolean doTranslucent) {
		// doTranslucent==false 不做处理
		if (!doTranslucent) {
			return;
		}
		// 清除背景
		layRoot.setBackgroundDrawable(null);

	}
}
