// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh), which no registry serves: only what Officeasy calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Hosts a content view (its first child that is not a header) and an optional {@link RefreshHeader}
 * child. Pulling the content down from its top past the header's height and letting go refreshes;
 * reaching the end of the content (scrolling or dragging up there) loads more. Each stays busy until
 * {@link #finishRefresh()} / {@link #finishLoadmore()}.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final RefreshKernel KERNEL = new RefreshKernel() {
    };

    /**
     * With no header child, this stub draws nothing above the content, yet the pull still works
     * against a 60 dp threshold, unlike the library, which supplies a default header.
     */
    private RefreshHeader header;
    private View content;
    private View scrollable;
    private OnRefreshListener refreshListener;
    /**
     * Load more has no footer in this stub: the listener is simply called, unlike the library,
     * which shows a footer while loading.
     */
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean loading;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private int offset;
    private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (canScroll(-1)) {
                checkLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    public void finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return;
        }
        setState(RefreshState.RefreshFinish);
        int delay = header == null ? 0 : header.onFinish(this, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, delay);
    }

    public void finishLoadmore() {
        // Only the busy flag is cleared, since there is no footer to hide, unlike the library,
        // where this also slides the footer away.
        loading = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            View view = header.getView();
            int height = view.getMeasuredHeight();
            // The header sits just above the top edge and slides in with the content.
            view.layout(0, -height, right - left, 0);
            if (changed) {
                header.onInitialized(KERNEL, height, height);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startsDrag(event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dragging || startsDrag(dy)) {
                    moveTo(Math.max(0, (int) ((dy - touchSlop) / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Decides on a vertical move of dy from the press: a pull down at the top starts a drag, a push up at the end loads more. */
    private boolean startsDrag(float dy) {
        boolean atTop = !canScroll(-1);
        if (dy > touchSlop && atTop && enableRefresh && state == RefreshState.None) {
            dragging = true;
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        if (dy < -touchSlop) {
            checkLoadMore();
        }
        return false;
    }

    private void checkLoadMore() {
        boolean atEnd = !canScroll(1);
        if (atEnd && loadMoreListener != null && !loading && state == RefreshState.None) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Whether the list in the content (the content itself or the first scrolling view inside it) can scroll that way. */
    private boolean canScroll(int direction) {
        if (scrollable == null) {
            scrollable = findScrollable(content);
        }
        View view = scrollable != null ? scrollable : content;
        return view != null && view.canScrollVertically(direction);
    }

    private static View findScrollable(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int headerHeight() {
        int height = header == null ? 0 : header.getView().getHeight();
        return height > 0 ? height : DensityUtil.dp2px(60);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        int height = headerHeight();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.getView().setTranslationY(offset);
            if (dragging) {
                header.onPulling(offset / (float) height, offset, height, height);
            } else {
                header.onReleasing(offset / (float) height, offset, height, height);
            }
        }
        if (dragging) {
            setState(offset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        }
    }

    private void release() {
        int height = headerHeight();
        if (state != RefreshState.ReleaseToRefresh) {
            animateTo(0);
            return;
        }
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onReleased(this, height, height);
            header.onStartAnimator(this, height, height);
        }
        animateTo(height);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
                if (offset == 0 && state != RefreshState.Refreshing) {
                    setState(RefreshState.None);
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        if (newState == state) {
            return;
        }
        RefreshState old = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
    }
}
