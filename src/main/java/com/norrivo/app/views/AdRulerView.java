/*
 * Horizontal drag ruler whose first child slides left or right, and each 0.1 step of the reading
 * around 38.5 is one scale unit of drag. The ViewDragHelper is built in init by every constructor
 * and is fed by onInterceptTouchEvent and onTouchEvent. It clamps each drag position, reports the
 * reading to an optional listener, and on release settles the child on the nearest unit, with
 * computeScroll driving that animation. setTemperature runs the mapping in reverse and slides the
 * child from code.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norrivo.utils.CommonUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AdRulerView extends LinearLayout {

    /**
     * These fields are static, so every instance shares them. onLayout replaces screenWidth with
     * the drag child's width and recomputes scaleUnitWidth as one eightieth of it, while
     * slideMaxWidth keeps the value taken from the screen width.
     */
    private static int screenWidth = CommonUtil.getScreenWidth();
    private static double scaleUnitWidth = screenWidth / 80.0;
    private View mDragView;
    private ViewDragHelper mDragger;
    private Point mAutoBackOriginPos = new Point();
    private int offset = 0;
    /**
     * This is half the width minus a sixteenth, in integer pixels: on a 1080 px screen, 540 - 67 =
     * 473, about 35 units of 13.5 px to either side.
     */
    private static int slideMaxWidth = (screenWidth / 2) - screenWidth / 16;

    /**
     * Only setTemperature writes this field; dragging leaves it as it is and reports readings
     * through the listener instead.
     */
    private float temperature = 38.5F;

    public interface OnSlideListener {
        void onSlideScale(double slide);
    }

    private OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    private void init() {

        mDragger = ViewDragHelper.create(this, 1.f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {

                return child == mDragView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the left edge within plus or minus slideMaxWidth and stores the clamped
                // value in offset, which onViewReleased snaps later.
                if (left <= -slideMaxWidth) {
                    offset = -slideMaxWidth;
                } else if (left >= slideMaxWidth) {
                    offset = slideMaxWidth;
                } else {
                    offset = left;
                }

                // This runs on every drag move, so the listener sees the reading change
                // continuously and not only on release.
                if (onSlideListener != null) {
                    onSlideListener.onSlideScale(getSlideScale(offset));
                }
                return offset;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == mDragView) {
                    // Snaps to the nearest whole unit; computeScroll advances the animation
                    // started here.
                    mDragger.settleCapturedViewAt(getScaleWidth(offset), 0);
                    invalidate();
                }

            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {

            }

        });

        mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    private int getScaleWidth(float offset) {
        // Rounds to whole units and converts back to pixels. For example, offset 100 with a unit
        // of 13.5 gives 7.41, which rounds to 7, then 94.5, which truncates to 94.
        long i = Math.round(offset / scaleUnitWidth);

        return (int) (i * scaleUnitWidth);
    }

    private DecimalFormat decimalFormat;

    private double getSlideScale(float offset) {

        if (decimalFormat == null) {
            // US symbols force a dot as the decimal separator, so Double.parseDouble below can
            // read the text in any default locale.
            decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));//格式化设置
        }

        // Each unit is 0.1, and a positive offset lowers the reading. Offset 94 with a unit of
        // 13.5 is 7 units, so 38.5 - 0.7 = 37.8, and formatting strips float noise such as
        // 37.800000000000004.
        double i = (double)Math.round(offset / scaleUnitWidth);
        return Double.parseDouble(decimalFormat.format(38.5 - i*0.1));
    }

    public AdRulerView(Context context) {
        super(context);
        init();
    }

    public AdRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture, so the helper sees
        // every move and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // This returns true while settling is unfinished; invalidating triggers another draw and
        // another computeScroll until it stops.
        if (mDragger.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The drag child is measured by now, so its real width sets the unit; mDragView must
        // already be set by onFinishInflate.
        screenWidth = mDragView.getWidth();

        scaleUnitWidth = screenWidth / 80.0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The draggable child must be the first child in the inflated layout.
        mDragView = getChildAt(0);
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {

        this.temperature = temperature;

        // This is the inverse of getSlideScale: 38.0 gives 0.5 * 10 = 5 units, or 67.5 px with a
        // 13.5 px unit, sliding right. Values above 38.5 slide left, and the result is not clamped
        // to slideMaxWidth.
        offset = (int) ((38.5-temperature)*scaleUnitWidth*10);

        if(mDragger != null) {
            mDragger.smoothSlideViewTo(mDragView, offset, 0);
            invalidate();
        } else {
            Log.e("AdRulerView", "mDragger is null!");
        }
    }
}
