/*
 * Maps whole values to horizontal pixels inset by the thumb radius, and turns touches back into
 * values. The selection lives in selectedMin and selectedMax. The setters clamp and redraw, while
 * touch handling also calls onValuesChanged, which subclasses override to report changes.
 */
package com.norrivo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over whole values from absoluteMin to absoluteMax with two thumbs, the selected minimum
 * and maximum; a touch moves the nearer thumb. The selected values are shown above their thumbs.
 */
public class RangeSeekBar<T extends Number> extends View {
	private static final float RADIUS = 24;
	/**
	 * intValue truncates, so bounds of 2.5 and 9.9 give a bar from 2 to 9; every selection is a
	 * whole number.
	 */
	protected final int absoluteMin, absoluteMax;
	protected int selectedMin, selectedMax;
	/** Only the maximum thumb is shown and moved (MySeekBar). */
	protected boolean singleThumb;
	private boolean draggingMin;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = absoluteMinValue.intValue();
		absoluteMax = absoluteMaxValue.intValue();
		selectedMin = absoluteMin;
		selectedMax = absoluteMax;
		paint.setTextSize(RADIUS);
		// Four radii tall leaves room for the label drawn above a thumb that sits at two-thirds of
		// the height.
		setMinimumHeight((int) (RADIUS * 4));
	}

	public void setSelectedMinValue(T value) {
		// The minimum is kept between absoluteMin and the current maximum, so it cannot pass the
		// maximum thumb.
		selectedMin = Math.max(absoluteMin, Math.min(value.intValue(), selectedMax));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		// In single-thumb mode the hidden minimum is ignored, so the value may go down to
		// absoluteMin.
		selectedMax = Math.min(absoluteMax, Math.max(value.intValue(), singleThumb ? absoluteMin : selectedMin));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	public T getSelectedMinValue() {
		return (T) Integer.valueOf(selectedMin);
	}

	@SuppressWarnings("unchecked")
	public T getSelectedMaxValue() {
		return (T) Integer.valueOf(selectedMax);
	}

	/** The text shown above a thumb. */
	protected String label(int value) {
		return String.valueOf(value);
	}

	/** Called after a touch changed the selection. */
	protected void onValuesChanged() {
	}

	private float x(int value) {
		float width = getWidth() - 2 * RADIUS;
		// Example: a width of 296 leaves 248 px of track. With a range of 0 to 10, value 5 sits at
		// 24 + 248 * 5 / 10 = 148.
		return RADIUS + width * (value - absoluteMin) / (absoluteMax - absoluteMin);
	}

	private int value(float x) {
		float width = getWidth() - 2 * RADIUS;
		// Touches beyond either end of the track clamp to that end, and rounding snaps to the
		// nearest whole value. For example, x = 150 gives a share of 126 / 248, which becomes
		// value 5.
		float share = Math.max(0, Math.min(1, (x - RADIUS) / width));
		return absoluteMin + Math.round(share * (absoluteMax - absoluteMin));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() * 2 / 3f;
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(6);
		canvas.drawLine(RADIUS, y, getWidth() - RADIUS, y, paint);
		paint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
		float from = singleThumb ? RADIUS : x(selectedMin);
		canvas.drawLine(from, y, x(selectedMax), y, paint);
		canvas.drawCircle(x(selectedMax), y, RADIUS / 2, paint);
		canvas.drawText(label(selectedMax), x(selectedMax) - RADIUS / 2, y - RADIUS, paint);
		if (!singleThumb) {
			canvas.drawCircle(x(selectedMin), y, RADIUS / 2, paint);
			canvas.drawText(label(selectedMin), x(selectedMin) - RADIUS / 2, y - RADIUS, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int value = value(event.getX());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The thumb is picked only on the press, so later move events keep dragging it. A tie
			// goes to the maximum: with min 2 and max 8, a touch at 5 moves the maximum.
			draggingMin = !singleThumb && Math.abs(value - selectedMin) < Math.abs(value - selectedMax);
		}
		if (draggingMin) {
			selectedMin = Math.min(value, selectedMax);
		} else {
			selectedMax = singleThumb ? value : Math.max(value, selectedMin);
		}
		invalidate();
		onValuesChanged();
		// Returning true claims the gesture, so the following move and up events also arrive here.
		return true;
	}
}
