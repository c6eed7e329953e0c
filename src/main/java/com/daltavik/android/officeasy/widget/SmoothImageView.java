/*
 * Every touch goes to two detectors: the scale detector changes the view's own scaleX and scaleY,
 * and the tap detector forwards confirmed single taps. The entry and exit animations share
 * boundsTransform, which turns a screen rectangle into view scale and translation. transformIn
 * jumps to those values and animates back to the identity, while transformOut animates from the
 * current state to them. Both finish through done, which accepts a null listener.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.daltavik.android.officeasy.util.PhotoViewAttacher;

/**
 * Full-screen photo: pinch to zoom (down to the minimum scale, back to 1 on release when smaller,
 * up to 3), tap reported to the OnViewTapListener. transformIn grows the view from the thumbnail's
 * screen bounds to its place, transformOut shrinks it back there; with transforms off, no bounds or
 * no size yet, the listener is told at once.
 */
public class SmoothImageView extends ImageView {
    public enum Status { STATE_IN, STATE_OUT }

    public interface onTransformListener {
        void onTransformCompleted(Status status);
    }

    private static final float MAX_SCALE = 3f;
    private static final long DURATION = 300;

    /**
     * Lower bound for pinch scaling; on release, any scale below 1 still springs back to 1.
     */
    private float mMinScale = 1f;
    private boolean mTransformEnabled;
    private PhotoViewAttacher.OnViewTapListener mTapListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;

    public SmoothImageView(Context context) {
        this(context, null);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by the gesture's step and clamps the result. At
                // 2.5, a step of 1.5 would give 3.75, so 3 is kept.
                float scale = Math.max(mMinScale, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onViewTap(SmoothImageView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setMinimumScale(float minimumScale) {
        mMinScale = minimumScale;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mTapListener = listener;
    }

    public void setTransformEnabled(boolean enabled) {
        mTransformEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a tap can each be recognised from the
        // same stream.
        mScaleDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        // Zooming below 1 lasts only while fingers are down; on release the view animates back to
        // full size.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getScaleX() < 1f) {
            animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
        }
        return true;
    }

    public void transformIn(Rect startBounds, final onTransformListener listener) {
        float[] t = boundsTransform(startBounds);
        if (t == null) {
            done(listener, Status.STATE_IN);
            return;
        }
        // Starts on the thumbnail's rectangle so the view appears to grow out of it.
        setScaleX(t[0]);
        setScaleY(t[1]);
        setTranslationX(t[2]);
        setTranslationY(t[3]);
        animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        done(listener, Status.STATE_IN);
                    }
                }).start();
    }

    public void transformOut(Rect endBounds, final onTransformListener listener) {
        float[] t = boundsTransform(endBounds);
        if (t == null) {
            done(listener, Status.STATE_OUT);
            return;
        }
        // Animates from whatever scale and translation the view has, so an exit started mid-zoom
        // still ends on the thumbnail.
        animate().scaleX(t[0]).scaleY(t[1]).translationX(t[2]).translationY(t[3]).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        done(listener, Status.STATE_OUT);
                    }
                }).start();
    }

    /** Scale x, y and translation x, y that put the view on the given screen bounds; null when it cannot. */
    private float[] boundsTransform(Rect bounds) {
        if (!mTransformEnabled || bounds == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // With the pivot at the top-left corner, scaling keeps that corner fixed, so the
        // translation alone decides where the shrunken view lands. The pivot stays there after
        // this call.
        setPivotX(0);
        setPivotY(0);
        // For a view 1080 wide at screen x 0 and a thumbnail 270 wide at x 100, with no
        // translation, this gives scale x 0.25 and translation x 100. The screen location already
        // includes the current translation, so adding it back measures from the untranslated
        // place.
        return new float[]{bounds.width() / (float) getWidth(), bounds.height() / (float) getHeight(),
                bounds.left - loc[0] + getTranslationX(), bounds.top - loc[1] + getTranslationY()};
    }

    private void done(onTransformListener listener, Status status) {
        if (listener != null) {
            listener.onTransformCompleted(status);
        }
    }
}
