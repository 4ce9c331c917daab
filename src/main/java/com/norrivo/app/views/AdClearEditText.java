/*
 * Keeps a clear button on the right of a text field, showing it only while the field is focused
 * and not empty. Focus and text changes both recompute visibility through setClearIconVisible. A
 * touch-up inside the button's horizontal span empties the field. A focus listener set through
 * setmOnFocusChangeListener is called after the field's own handling.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norrivo.R;

/**
 * EditText with a clear button at its right end: the button shows while the field has focus and
 * holds text, and a tap on it empties the field. The drawableRight of the layout is the button,
 * R.drawable.edit_clear when the layout sets none.
 */
public class AdClearEditText extends EditText {

    private Drawable mClearDrawable;
    private OnFocusChangeListener mOnFocusChangeListener;

    public AdClearEditText(Context context) {
        this(context, null);
    }

    public AdClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AdClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 of the compound drawables is the right one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_clear);
        }
        // setCompoundDrawables uses the drawable's bounds, so they are set once from its intrinsic
        // size before it is ever shown.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The field starts with no right drawable. This means onTouchEvent sees none until the
        // field is focused and holds text.
        setClearIconVisible(false);
    }

    /**
     * Listener told of focus changes; the field keeps its own focus handling for the clear button.
     */
    public void setmOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus with text shows the button. Losing focus always hides it.
        setClearIconVisible(focused && length() > 0);
        if (mOnFocusChangeListener != null) {
            // The extra listener hears every focus change, after the button has been updated.
            mOnFocusChangeListener.onFocusChange(this, focused);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the EditText constructor, before the clear button is set up.
        if (mClearDrawable != null) {
            // Same rule as on focus: focused and non-empty. Emptying the text therefore hides the
            // button.
            setClearIconVisible(isFocused() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check only runs on release, and only while the button is shown. When hidden,
        // getCompoundDrawables()[2] is null.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // Only x is tested. For example, width 400, right padding 10 and a button 40 wide
            // accept 350 < x < 390.
            boolean onButton = event.getX() > right - mClearDrawable.getBounds().width()
                    && event.getX() < right;
            if (onButton) {
                // Emptying the text runs onTextChanged, which hides the button again.
                setText("");
            }
        }
        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes. The left, top and bottom drawables are passed back as they
        // were.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
