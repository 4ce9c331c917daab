/*
 * Draws a two-state switch from three bitmaps. A green or white background is chosen by the
 * current state, and a thumb is drawn over it at the left edge when off and at the right edge when
 * on. Taps reach onTouchEvent, whose call to the View superclass turns them into onClick. onClick
 * flips the state, notifies the one registered listener and schedules a redraw.
 */
package com.garvinia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvinia.R;

public class SwitchButton extends View implements View.OnClickListener {

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    /**
     * maxMoveLength is the thumb's full travel in pixels, set once in init from the bitmap widths:
     * a 100 px background and a 40 px thumb give 60.
     */
    private int switchOffId, thumbId, maxMoveLength;

    private Drawable switchOnId;

    /**
     * Signed thumb offset in pixels; onClick and the toggle branch of onTouchEvent set it only
     * briefly and put it back to 0 before returning.
     */
    private int moveLength = 0;

    private float mLastX = 0f, mCurrX = 0f;

    private Bitmap mSwitchOn, mSwitchOff, mSwitchThumb;

    private Rect frontDest = null, frontSrc = null, mDest = null, mSrc = null;

    private Paint mPaint = null;

    private boolean isSwithOn = false, mFlag = false;

    private OnChangeListener mListener = null;

    public SwitchButton(Context context) {
        super(context);

        init(null, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    /**
     * Every constructor calls this, and onMeasure and onDraw depend on the bitmaps and rectangles
     * it builds.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SwitchButton, defStyle, 0);

        a.recycle();

        mSwitchOn = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.green_background);
        mSwitchOff = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.white_background);
        mSwitchThumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);
        maxMoveLength = mSwitchOn.getWidth() - mSwitchThumb.getWidth();
        frontDest = new Rect();
        frontSrc = new Rect(0, 0, mSwitchThumb.getWidth(),
                mSwitchThumb.getHeight());

        mDest = new Rect(0, 0, mSwitchOn.getWidth(), mSwitchOn.getHeight());
        mSrc = new Rect(0, 0, mSwitchOn.getWidth(), mSwitchOn.getHeight());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(255);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        this.setOnClickListener(this);
        // Returning false leaves each event unconsumed, so it still reaches onTouchEvent.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The measure specs are ignored; layout always gets the green background's own size.
        this.setMeasuredDimension(mSwitchOn.getWidth(), mSwitchOn.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Off with a non-negative offset puts the thumb moveLength px from the left; on with a
        // non-positive offset puts it flush right. Any other pairing keeps the previous frontDest.
        if (!isSwithOn && moveLength >= 0) {
            frontDest.set(moveLength, 0, moveLength + mSwitchThumb.getWidth(),
                    mSwitchThumb.getHeight());
            mSrc.set(0, 0, mSwitchOn.getWidth(), mSwitchOn.getHeight());
        } else if (isSwithOn && moveLength <= 0) {
            frontDest.set(mSwitchOn.getWidth() - mSwitchThumb.getWidth(), 0,
                    mSwitchOn.getWidth(), mSwitchThumb.getHeight());
            mSrc.set(0, 0, mSwitchOn.getWidth(), mSwitchOn.getHeight());
        }

        int save = canvas.save();
        if (isSwithOn) {
            canvas.drawBitmap(mSwitchOn, mSrc, mDest, null);
        } else {
            canvas.drawBitmap(mSwitchOff, mSrc, mDest, null);
        }
        canvas.restoreToCount(save);

        save = canvas.save();
        canvas.drawBitmap(mSwitchThumb, frontSrc, frontDest, null);
        canvas.restoreToCount(save);
    }

    @Override
    public void onClick(View v) {
        // Since invalidate only schedules the redraw, onDraw runs after moveLength is back to 0
        // and draws the thumb at the resting end for the new state.
        moveLength = isSwithOn ? -maxMoveLength : maxMoveLength;
        isSwithOn = !isSwithOn;
        if (mListener != null) {
            mListener.onChange(this, isSwithOn);
        }
        invalidate();
        moveLength = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = true;
        switch (event.getAction()) {
            // No break: the down position is stored, then the default branch also runs, so the
            // superclass sees the down it needs to report a click.
            case MotionEvent.ACTION_DOWN: {
                mLastX = event.getX();
            }

            default:
                invalidate();
                ret = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:

                // Half the travel decides: with a travel of 60, an offset of 20 snaps back
                // unchanged, while 30 or more toggles the state and notifies the listener.
                if (Math.abs(moveLength) > 0
                        && Math.abs(moveLength) < maxMoveLength / 2) {
                    moveLength = 0;
                    invalidate();
                } else if (Math.abs(moveLength) >= maxMoveLength / 2) {
                    moveLength = moveLength > 0 ? maxMoveLength
                            : -maxMoveLength;
                    isSwithOn = !isSwithOn;
                    if (mListener != null) {
                        mListener.onChange(this, isSwithOn);
                    }
                    invalidate();
                    moveLength = 0;
                } else if (moveLength == 0 && mFlag) {
                    moveLength = 0;
                    mFlag = false;
                } else {
                    ret = super.onTouchEvent(event);
                }
                break;

        }

        return ret;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setIsSwithOn(boolean isSwithOn) {
        this.isSwithOn = isSwithOn;
        invalidate();
    }
}
