/*
 * Subscribes to a request so the UI shows progress on subscribe and clears it on completion or
 * error, while each emitted value goes to a caller-supplied listener. A mode flag fixed at
 * construction chooses a dialog driven by ProgressDialogHandler messages, an in-layout
 * LoadingView, or no indicator. Errors are sorted by exception type into a network notice, an
 * unauthorized app restart, a server message or a generic one. Each is shown as a toast or a
 * LoadingView state. onCancelProgress unsubscribes to stop the pending call.
 */
package com.daltavik.android.officeasy.network;

import android.content.Context;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.LoadingView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

/**
 * 用于在Http请求开始时，自动显示一个ProgressDialog
 * 在Http请求结束是，关闭ProgressDialog
 * 调用者自己对请求数据进行处理
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    /**
     * 用于显示Dialog
     */
    public static final int DIALOGVISIBE = 1;
    /**
     * 用于显示LoadingView
     */
    public static final int LOADINGVIEWVISIBE = 2;
    /**
     * 什么都不显示
     */
    public static final int DIALOGINVISIBE = 3;

    /**
     * 判断用什么方式进行显示
     */
    private int mViewFlag;

    private SubscriberOnNextListener<T> mListener;
    private Context mContext;
    /**
     * Non-null only in DIALOGVISIBE mode, which is why every use of it sits behind a check of that
     * mode.
     */
    private ProgressDialogHandler mHandler;
    /**
     * Set only by the LoadingView constructor, which is also the only way to reach
     * LOADINGVIEWVISIBE mode.
     */
    private LoadingView mLoadView;

    /**
     * 构造方法
     */
    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context) {
        this.mListener = listener;
        this.mContext = context;
        this.mViewFlag = DIALOGINVISIBE;
    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context, int flag) {
        this.mListener = listener;
        this.mContext = context;
        // Any other flag, LOADINGVIEWVISIBE included, falls back to no indicator, since no
        // LoadingView is supplied here. For example, flag 2 ends in mode 3.
        if (flag == DIALOGVISIBE) {
            this.mViewFlag = DIALOGVISIBE;
            // Passes itself as the cancel listener, so cancelling the dialog reaches
            // onCancelProgress.
            mHandler = new ProgressDialogHandler(mContext, this, true);
        } else {
            this.mViewFlag = DIALOGINVISIBE;
        }
    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context, LoadingView loadView) {
        this.mListener = listener;
        this.mContext = context;
        this.mLoadView = loadView;
        this.mViewFlag = LOADINGVIEWVISIBE;
    }

    /**
     * 显示progressDialog
     */
    private void showProgressDialog() {
        if (mViewFlag == DIALOGVISIBE) {
            mHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        } else if (mViewFlag == LOADINGVIEWVISIBE) {
            mLoadView.setStatue(LoadingView.LOADING);
        }
    }

    /**
     * 关闭progressDialog
     */
    private void dismissProgressDialog() {
        if (mViewFlag == DIALOGVISIBE) {
            mHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
        } else if (mViewFlag == LOADINGVIEWVISIBE) {
            // A completed request leaves NO_DATA showing unless the view reports data by then. The
            // outcome depends on what was loaded before the stream completed.
            if (mLoadView.hasData()) {
                mLoadView.setStatue(LoadingView.GONE);
            } else {
                mLoadView.setStatue(LoadingView.NO_DATA);
            }
        }
    }

    /**
     * 订阅开始是调用这个方法，显示progressDialog
     */
    @Override
    public void onStart() {
        super.onStart();
        showProgressDialog();
    }

    /**
     * 完成，隐藏progressDialog
     */
    @Override
    public void onCompleted() {
        // RxJava delivers either onCompleted or onError, never both, so onError repeats the
        // dismiss itself.
        dismissProgressDialog();
    }

    /**
     * 请求失败 ，隐藏progressDialog，给出提示
     */
    @Override
    public void onError(Throwable e) {
        if (mViewFlag == DIALOGVISIBE) {
            mHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
        } else if (mViewFlag == LOADINGVIEWVISIBE) {
            // The view is hidden first and then overwritten by an error state in every branch
            // except the unauthorized one, which leaves it hidden.
            mLoadView.setStatue(LoadingView.GONE);
        }
        if (e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof ConnectException) {
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE) {
                ToastUtils.ToastShortCenter(mContext, "网络中断，请检查您的网络状态");
            } else if (mViewFlag == LOADINGVIEWVISIBE) {
                mLoadView.setStatue(LoadingView.ERROR_NO_NETWORK);
            }
        } else if (e instanceof UnauthorizedException) {
            ToastUtils.ToastShortCenter(mContext, "无授权访问");
            // Runs in all three modes, after the toast is queued.
            OEApplication.getInstance().restartAppAndClearData();
        } else if (e instanceof ServerException){
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE) {
                ToastUtils.ToastShortCenter(mContext, e.getMessage());
            } else if (mViewFlag == LOADINGVIEWVISIBE) {
                ToastUtils.ToastShortCenter(mContext, e.getMessage());
                mLoadView.setStatue(LoadingView.ERROR_EXCEPTION);
            }
        }
        else {
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE) {
                // String concatenation turns a null message into "null", so an exception without a
                // message shows the prefix followed by null.
                ToastUtils.ToastShortCenter(mContext, "运行异常：" + e.getMessage());
            } else if (mViewFlag == LOADINGVIEWVISIBE) {
                ToastUtils.ToastShortCenter(mContext, "运行异常：" + e.getMessage());
                mLoadView.setStatue(LoadingView.ERROR_EXCEPTION);
            }
        }
    }

    /**
     * 将onNext方法中的返回结果交给Activity或Fragment自己处理
     *
     * @param t 创建Subscriber时的泛型类型
     */
    @Override
    public void onNext(T t) {
        // With a null listener, results are dropped, but progress is still shown and dismissed.
        if (mListener != null) {
            mListener.onNext(t);
        }
    }

    /**
     * 取消ProgressDialog的时候，取消对observable的订阅，同时也取消了http请求
     */
    @Override
    public void onCancelProgress() {
        // The check makes repeated cancels do nothing. After unsubscribing, neither onCompleted
        // nor onError arrives, so this class's own dismiss code does not run for the request.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
