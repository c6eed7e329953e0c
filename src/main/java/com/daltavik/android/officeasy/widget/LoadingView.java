/*
 * A status overlay inflated from activity_loading_layout that switches between a frame-animation
 * loading panel and an error panel with an icon, a message and a retry text. Callers drive it
 * through setStatue with one of the int codes, and it starts hidden. Tapping the retry text when a
 * SubscriberOnRefreshListener is set switches the view back to LOADING and calls that listener's
 * refresh. The hasData flag is only stored and returned here for callers to use.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;

public class LoadingView extends LinearLayout implements View.OnClickListener {
    /**
     * Codes for setStatue. Any value that is not 0–4, GONE included, takes the final branch, which
     * stops the animation and hides the view.
     */
    public static final int LOADING = 0; //加载中
    public static final int STOP_LOADING = 1; //加载停止
    public static final int NO_DATA = 2; //无数据
    public static final int ERROR_NO_NETWORK = 3; //无网络异常
    public static final int ERROR_EXCEPTION = 4;  //请求异常
    public static final int GONE = 5;   //加载停止,并隐藏loading控制布局

    private ImageView loadingIv;
    private ImageView errorIv;
    private AnimationDrawable animationDrawable;
    private View mView;
    private LinearLayout mLlLoading;
    private RelativeLayout mRlError;
    private TextView tvRefresh;
    private TextView tvStatus;
    private SubscriberOnRefreshListener mListener;
    /**
     * Starts as true and is changed only through setHasData.
     */
    private boolean hasData=true;   //判断是否有数据

    public LoadingView(Context context) {
        super(context);
        init(context);

    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only one listener is held: a new call replaces the old one, and null makes retry taps do
     * nothing.
     */
    public void setOnRefreshListener(SubscriberOnRefreshListener callback) {
        mListener = callback;
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the layout's children are attached to this LinearLayout and the
        // call returns this view, so the lookups below search its tree.
        mView = inflater.inflate(R.layout.activity_loading_layout, this);

        loadingIv = (ImageView) mView.findViewById(R.id.iv_loading);
        errorIv = (ImageView) mView.findViewById(R.id.iv_error);
        mLlLoading = (LinearLayout) mView.findViewById(R.id.ll_loading);  //整体布局
        mRlError = (RelativeLayout) mView.findViewById(R.id.rl_error);    //加载失败布局
        // The cast requires iv_loading's drawable in the layout to be an AnimationDrawable;
        // setStatue uses it in every branch.
        animationDrawable = (AnimationDrawable) loadingIv.getDrawable();   //获取动画
        tvRefresh = (TextView) mView.findViewById(R.id.tv_refresh);
        tvRefresh.setOnClickListener(this);
        tvStatus = (TextView) mView.findViewById(R.id.tv_status);
        // The view starts hidden until a caller sets a status.
        setStatue(LoadingView.GONE);
    }

    /**
     * @param statue 状态
     *               LoadingView.LOADING    显示正在加载
     *               LoadingView.STOP_LOADING  停止加载
     *               LoadingView.NO_DATA  无数据
     *               LoadingView.ERROR_NO_NETWORK 网络异常
     *               LoadingView.ERROR_EXCEPTION   请求异常
     *               其他值  停止加载并隐藏
     */
    public void setStatue(int statue) {
        //控制LoadingView 自己的 是否展示，即visiblity设置
        setVisibility(View.VISIBLE);
        tvRefresh.setVisibility(View.VISIBLE);
        // Only OutOfMemoryError is caught, for example from decoding an error image. It is
        // swallowed, and the changes made before it stay in place.
        try {
            if (statue == LOADING) {
                // Loading shows only the loading panel and hides the error panel.
                animationDrawable.start();
                mRlError.setVisibility(View.GONE);
                mLlLoading.setVisibility(VISIBLE);
            } else if (statue == STOP_LOADING) {
                // Hiding the whole view leaves the inner panels as they were; the next visible
                // status sets them again.
                animationDrawable.stop();
                setVisibility(View.GONE);
            } else if (statue == NO_DATA) {
                animationDrawable.stop();
                mRlError.setVisibility(View.VISIBLE);
                errorIv.setImageResource(R.mipmap.nodata);
                tvStatus.setText("暂无数据");
                mLlLoading.setVisibility(View.GONE);
                // Empty-data state hides the retry text; every other status shows it again, as it
                // is made visible above.
                tvRefresh.setVisibility(View.GONE);
            } else if (statue == ERROR_NO_NETWORK) {
                // The network and request-failure states reuse the error panel with their own icon
                // and text, and both keep the retry text visible.
                animationDrawable.stop();
                mRlError.setVisibility(View.VISIBLE);
                errorIv.setImageResource(R.mipmap.nointernet);
                tvStatus.setText("网络断开");
                mLlLoading.setVisibility(View.GONE);
            } else if (statue == ERROR_EXCEPTION) {
                animationDrawable.stop();
                mRlError.setVisibility(View.VISIBLE);
                errorIv.setImageResource(R.mipmap.error);
                tvStatus.setText("请求异常");
                mLlLoading.setVisibility(View.GONE);
            } else {
                animationDrawable.stop();
                setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
        }
    }


    @Override
    public void onClick(View v) {
        // Without a listener the tap is ignored. With one, LOADING is shown before refresh() runs,
        // and this class never sets the outcome itself, so the caller must call setStatue again
        // afterwards.
        if (mListener != null) {
            setStatue(LoadingView.LOADING);
            mListener.refresh();
        }
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean hasData() {
        return hasData;
    }
}
