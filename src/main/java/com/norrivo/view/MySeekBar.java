/*
 * Builds on RangeSeekBar by switching it to single-thumb mode at construction. It scales only the
 * text drawn above the thumb, and passes each change the base class reports after a touch on to
 * one listener.
 */
package com.norrivo.view;

import android.content.Context;

/**
 * A one-thumb RangeSeekBar: the selected maximum is the value, in steps of 1/scale of the shown
 * unit (a step of 7 with scale 2 shows 3.5). A listener hears each change the user makes.
 */
public class MySeekBar<T extends Number> extends RangeSeekBar<T> {
	private final float scale;
	private OnRangeSeekBarChangeListener<T> listener;

	public MySeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, float scale) {
		super(absoluteMinValue, absoluteMaxValue, context);
		this.scale = scale;
		singleThumb = true;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected String label(int value) {
		// The scale-1 branch keeps whole labels such as 7, instead of the float text 7.0.
		return scale == 1 ? String.valueOf(value) : String.valueOf(value / scale);
	}

	@Override
	protected void onValuesChanged() {
		// Setting values from code never reaches here, because only onTouchEvent calls
		// onValuesChanged.
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(MySeekBar<?> bar, T minValue, T maxValue);
	}
}
