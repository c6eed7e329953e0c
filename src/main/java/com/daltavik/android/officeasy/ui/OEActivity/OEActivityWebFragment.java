/*
 * Shows an activity's introduction HTML inside a pager that scrolls under a header. The activity
 * is stored in a static field through setActivity, which must be called before the fragment
 * creates its view. onCreateView then loads that text into a WebView, wrapped by
 * HtmlUtil.formatHtmlBody. The same WebView is returned as the fragment's scrollable view.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.util.HtmlUtil;
import com.daltavik.android.officeasy.widget.HeaderViewPagerFragment;

/**
 * 活动简介：shows the Introduction HTML of the activity set through setActivity.
 */
public class OEActivityWebFragment extends HeaderViewPagerFragment {

    /**
     * This field is static, so every instance of the fragment shows whichever activity was set
     * last.
     */
    private static OEActivity activity;
    private WebView introductionWv;

    public static OEActivityWebFragment newInstance() {
        return new OEActivityWebFragment();
    }

    public static void setActivity(OEActivity activity) {
        OEActivityWebFragment.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root gets no layout params from the
        // container.
        View contentView = inflater.inflate(R.layout.fragment_oeactivity_web, null);
        introductionWv = (WebView) contentView.findViewById(R.id.oeactivity_web_wv);
        introductionWv.getSettings().setJavaScriptEnabled(true);
        // When Introduction is null, nothing is loaded and the WebView stays blank.
        if (activity.Introduction != null) {
            // "活动简介" is passed as the base URL. The body is wrapped into a full page with a
            // viewport meta tag and an image width limit.
            introductionWv.loadDataWithBaseURL("活动简介", HtmlUtil.formatHtmlBody(activity.Introduction), "text/html", "utf-8", null);
        }
        return contentView;
    }

    @Override
    public View getScrollableView() {
        // This returns the WebView, which is null until onCreateView has run.
        return introductionWv;
    }
}
