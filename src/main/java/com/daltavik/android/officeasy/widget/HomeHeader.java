/*
 * A pull-to-refresh header for SmartRefreshLayout, built as a vertical, centred LinearLayout with
 * a Glide-loaded GIF above a status text. The refresh layout drives it through the RefreshHeader
 * callbacks. onStateChanged swaps the hint text and starts or stops the GIF, onStartAnimator
 * starts it, and onFinish stops it, shows the result and returns the delay before the header
 * springs back. The GIF drawable is the one piece of shared state. Each callback reads it fresh
 * from mProgressView, and while Glide is still loading it is null, so those callbacks leave the
 * animation alone.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.daltavik.android.officeasy.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class HomeHeader extends LinearLayout implements RefreshHeader {
    // 文字
    private TextView mHeaderText;
    // 进度条
    private ImageView mProgressView;

    /**
     * The three constructors all call initView, so the header builds the same children whether it
     * is created in code or inflated from XML.
     */
    public HomeHeader(Context context) {
        super(context);
        initView(context);
    }

    public HomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化布局
     * @param context
     */
    private void initView(Context context) {
        // 整体居中
        setGravity(Gravity.CENTER);
        // 排列方式
        setOrientation(LinearLayout.VERTICAL);

        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(getResources().getColor(R.color.refresh_text));

        mProgressView = new ImageView(context);
        // Glide loads asynchronously, so mProgressView has no drawable until the load completes.
        // Every callback below casts that drawable to GifDrawable, so this resource must decode as
        // a GIF or the cast throws.
        Glide.with(context).load(R.mipmap.loading).into(mProgressView);

        // The progress image is added first at 40×75 dp and the text second at 30 dp tall, so the
        // image sits above the text. The dp values are converted to pixels by DensityUtil.
        addView(mProgressView, DensityUtil.dp2px(40), DensityUtil.dp2px(75));
        addView(mHeaderText, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(30));

        setMinimumHeight(DensityUtil.dp2px(90));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate style makes the header move together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    /**
     * Colour hints from the refresh layout are ignored, and the text keeps the colour set in
     * initView.
     */
    @Override
    public void setPrimaryColors(int... colors) {
    }

    /**
     * The kernel is not kept, so this header never calls back into the layout.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        // The drawable is null until Glide has finished loading, as in onStateChanged.
        GifDrawable drawable = ((GifDrawable) mProgressView.getDrawable());
        // Only an idle, loaded GIF is started, so repeated calls do not restart a running
        // animation.
        if (drawable != null && !drawable.isRunning()) {
            drawable.start();
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        GifDrawable drawable = ((GifDrawable) mProgressView.getDrawable());
        // A null or idle drawable is skipped; only a running GIF gets the frame call and the stop.
        if (drawable != null && drawable.isRunning()) {
            drawable.onFrameReady(0);
            drawable.stop();

        }
        if (success) {
            mHeaderText.setText("刷新完成");
        } else {
            mHeaderText.setText("刷新失败");
        }
        // The layout waits this many milliseconds before retracting, and the success or failure
        // text set above stays visible for that time.
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        GifDrawable drawable = ((GifDrawable) mProgressView.getDrawable());
        // If the GIF has not loaded yet, the whole switch is skipped, so the hint text is not
        // updated for that transition either.
        if (drawable != null) {
            switch (newState) {
                // None and PullDownToRefresh are handled identically: stop the GIF if it is
                // running and show the pull hint.
                case None:
                    if (drawable.isRunning()) {
                        drawable.onFrameReady(0);
                        drawable.stop();
                    }
                    mHeaderText.setText("下拉可以刷新");
                    break;
                case PullDownToRefresh:
                    if (drawable.isRunning()) {
                        drawable.onFrameReady(0);
                        drawable.stop();
                    }
                    mHeaderText.setText("下拉可以刷新");
                    break;
                case Refreshing:
                    // The guard keeps an animation already started by onStartAnimator from being
                    // restarted.
                    if (!drawable.isRunning()) {
                        drawable.start();
                    }
                    //正在刷新
                    mHeaderText.setText("正在刷新...");
                    break;
                case ReleaseToRefresh:
                    if (drawable.isRunning()) {
                        drawable.onFrameReady(0);
                        drawable.stop();
                    }
                    mHeaderText.setText("释放立即刷新");
                    //释放立即刷新
                    break;
                // ReleaseToTwoLevel and RefreshFinish change nothing here; the finish text comes
                // from onFinish.
                case ReleaseToTwoLevel:
                    break;
                case RefreshFinish:
                    break;
            }
        }
    }

    /**
     * Pull and release progress is ignored, so the header's look changes only on state
     * transitions.
     */
    @Override
    public void onPulling(float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Returning false declines horizontal drag tracking.
        return false;
    }
}
