/*
 * Checks the app's own widgets by building each one in a Robolectric context and laying it out in
 * pixels with lay. The tests then read child positions, visibilities, drawn pixels or the calls
 * the widget makes. lay has package access, so CompanyIndexTest lays its views out the same way.
 * Each test makes its own widget, and only the web view test reads the application's queue of
 * started activities.
 */
package com.daltavik.android.officeasy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OEPropertyAdapter;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.Project;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules of the app's own widgets that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Measures and lays v out at width, and at height unless it is 0 (then as high as it wants). */
    static void lay(View v, int width, int height) {
        // Width is always exact; an UNSPECIFIED height lets wrapping widgets report their full
        // content height, which the photo and text tests then assert.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Without layout, getWidth, getLeft and getTop stay 0, and a RecyclerView binds no rows.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    @Test
    public void collapsibleTextFoldsLongTextOnly() {
        CollapsibleTextView view = new CollapsibleTextView(ctx);
        TextView content = view.findViewById(R.id.collapsible_content_tv);
        TextView toggle = view.findViewById(R.id.collapsible_toggle_tv);
        // Eight lines must exceed CollapsibleTextView.MAX_LINES for the fold to appear, and the
        // two-line text below must fit within it.
        view.setFullString("1\n2\n3\n4\n5\n6\n7\n8");
        lay(view, 480, 0);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("全文", toggle.getText().toString());
        assertEquals(CollapsibleTextView.MAX_LINES, content.getMaxLines());
        // Each click flips between the folded limit and no limit, with the label changing from 全文
        // to 收起 and back.
        toggle.performClick();
        assertEquals("收起", toggle.getText().toString());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        toggle.performClick();
        assertEquals(CollapsibleTextView.MAX_LINES, content.getMaxLines());
        // A recycled row given short text shows it whole, without the toggle.
        view.setFullString("1\n2");
        lay(view, 480, 0);
        assertEquals(View.GONE, toggle.getVisibility());
        // The limit is lifted again, not left at the MAX_LINES that the folded long text set.
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
    }

    /**
     * Every photo is 400 by 200, a 2:1 ratio that the single-photo height rests on; the tests
     * assert only geometry and clicks.
     */
    private static ArrayList<Pictrue> photos(int n) {
        ArrayList<Pictrue> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Pictrue p = new Pictrue();
            p.ImageURL = "http://127.0.0.1:9/p" + i + ".jpg";
            p.Width = 400;
            p.Height = 200;
            list.add(p);
        }
        return list;
    }

    @Test
    public void ninePhotoLayoutByPhotoCount() {
        BGANinePhotoLayout layout = new BGANinePhotoLayout(ctx);
        // The gap is four dp in pixels, truncated, and the width leaves exactly 100 px per cell
        // for three columns with two gaps.
        int gap = (int) (4 * ctx.getResources().getDisplayMetrics().density);
        int width = 300 + 2 * gap;

        layout.setData(photos(1)); // one photo: large, in its own proportions
        lay(layout, width, 0);
        assertEquals(1, layout.getChildCount());
        // One photo takes two thirds of the width, and its height is half that from the 2:1 ratio.
        // With a 4 px gap, the layout is 308 wide, the photo 205 wide and the layout 102 high, by
        // integer division.
        assertEquals(width * 2 / 3, layout.getChildAt(0).getWidth());
        assertEquals(width * 2 / 3 / 2, layout.getHeight());

        layout.setData(photos(4)); // 2 x 2
        lay(layout, width, 0);
        // Four photos keep the 100-px cells but wrap after two columns, so the third photo starts
        // the second row at x 0, one cell and one gap down.
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(100 + gap, layout.getChildAt(2).getTop());
        assertEquals(2 * 100 + gap, layout.getHeight());

        final ArrayList<Pictrue> twelve = photos(12); // at most 9, 3 by 3
        layout.setData(twelve);
        lay(layout, width, 0);
        // Only nine of the twelve photos get a view; child 5 is the third column of the second
        // row, two cells and two gaps in.
        assertEquals(9, layout.getChildCount());
        assertEquals(2 * (100 + gap), layout.getChildAt(5).getLeft());
        assertEquals(3 * 100 + 2 * gap, layout.getHeight());

        final Object[] got = new Object[3];
        layout.setDelegate(new BGANinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGANinePhotoLayout l, View view, int position, Pictrue model, List<Pictrue> models) {
                got[0] = view.getParent();
                got[1] = position;
                got[2] = model;
            }
        });
        // The clicked item's parent must be the layout itself. The position counts in the full
        // list, and the model is the list's own object, not a copy.
        layout.getChildAt(4).performClick();
        assertSame(layout, got[0]);
        assertEquals(4, got[1]);
        assertSame(twelve.get(4), got[2]);
    }

    /**
     * Native graphics mode is needed so that draw paints real pixels that getPixel can read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusProgressViewColoursTheStepsReached() {
        // Colours from the layout attributes, read by their index in R.styleable.StatusProgressView.
        StatusProgressView view = new StatusProgressView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outerCircleColor, "#00FF00")
                .addAttribute(R.attr.innerCircleColor, "#0000FF").build());
        lay(view, 500, 100);
        // circle centres (radius 10, lines 200): apply x=13, review x=220, invoice x=430; y=10
        int[][] expected = {
                {Color.GREEN, Color.BLUE, Color.BLUE},   // not updated yet: only "申请"
                {Color.GREEN, Color.BLUE, Color.BLUE},   // status 0
                {Color.GREEN, Color.GREEN, Color.BLUE},  // status 1
                {Color.GREEN, Color.GREEN, Color.GREEN}, // status 2
        };
        // State 0 draws a view never given a status; state n sets status n-1 and turns updating
        // on. So status 0 looks the same as no status, and status 2 reaches all three steps.
        for (int state = 0; state < 4; state++) {
            if (state > 0) {
                view.setStatusId(state - 1);
                view.setUpdateStatus(true);
            }
            // A fresh bitmap is used for each state, so colours from an earlier draw cannot pass
            // the check.
            Bitmap bitmap = Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int[] xs = {13, 220, 430};
            for (int i = 0; i < 3; i++) {
                assertEquals("state " + state + " step " + i, expected[state][i], bitmap.getPixel(xs[i], 10));
            }
        }
    }

    @Test
    public void loadingViewStates() {
        LoadingView view = new LoadingView(ctx);
        View loading = view.findViewById(R.id.ll_loading);
        View error = view.findViewById(R.id.rl_error);
        TextView status = view.findViewById(R.id.tv_status);
        View retry = view.findViewById(R.id.tv_refresh);
        // A new LoadingView stays hidden until a status is set.
        assertEquals(View.GONE, view.getVisibility());

        view.setStatue(LoadingView.LOADING);
        assertTrue(view.getVisibility() == View.VISIBLE && loading.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);
        view.setStatue(LoadingView.NO_DATA);
        assertTrue(error.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);
        assertEquals("暂无数据", status.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        // An error after an empty list still offers the retry.
        view.setStatue(LoadingView.ERROR_NO_NETWORK);
        assertEquals("网络断开", status.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        view.setStatue(LoadingView.ERROR_EXCEPTION);
        assertEquals("请求异常", status.getText().toString());

        final int[] refreshed = {0};
        view.setOnRefreshListener(new com.daltavik.android.officeasy.network.SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                refreshed[0]++;
            }
        });
        // The retry click calls the listener once and switches the view back to its loading part.
        retry.performClick();
        assertEquals(1, refreshed[0]);
        assertEquals(View.VISIBLE, loading.getVisibility());
        view.setStatue(LoadingView.STOP_LOADING);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void homeHeaderRefreshesBeforeItsAnimationHasLoaded() {
        HomeHeader header = new HomeHeader(ctx); // Glide has not set the animation yet
        SmartRefreshLayout layout = new SmartRefreshLayout(ctx);
        // These calls are the start and finish of a SmartRefreshLayout header cycle. onFinish
        // returns the delay in milliseconds before the header closes, and neither call may fail on
        // the missing animation.
        header.onStartAnimator(layout, 0, 0);
        assertEquals(500, header.onFinish(layout, true));
    }

    @Test
    public void toActivityWebViewOpensOnlyFollowedLinksInTheirOwnScreen() {
        ToActivityWebView web = new ToActivityWebView(ctx, Robolectric.buildAttributeSet().build());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null from shouldInterceptRequest leaves the WebView to load the resource itself, and
        // no screen is opened for it.
        assertNull(client.shouldInterceptRequest(web, "http://127.0.0.1:9/mall.css"));
        assertNull(shadowOf((Application) ctx).getNextStartedActivity());
        // True means the WebView does not load the link itself; instead, the started intent
        // carries the address in its URL extra. getNextStartedActivity removes that intent from
        // the queue.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/mall/item"));
        assertEquals("http://127.0.0.1:9/mall/item", shadowOf((Application) ctx).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void propertyRowWithoutAPictureDropsTheEarlierOne() {
        ArrayList<Project> projects = new ArrayList<>();
        projects.add(new Project()); // no Images
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(new OEPropertyAdapter(ctx, projects));
        lay(list, 480, 800);
        // the picture the recycled row showed for another project
        ((ImageView) list.getChildAt(0).findViewById(R.id.oe_property_pic_iv)).setImageResource(R.mipmap.scale_placeholder);
        // notifyDataSetChanged and a new layout rebind the same row view, which the adapter must
        // clear because this project has no Images.
        list.getAdapter().notifyDataSetChanged();
        lay(list, 480, 800);
        // The image must be null once the picture is dropped, not any placeholder.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.oe_property_pic_iv)).getDrawable());
    }
}
