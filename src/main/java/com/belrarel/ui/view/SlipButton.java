/*
 * A checked flag drives both the drawing and the callback; performClick flips it, asks for a
 * redraw and then reports the new value.
 */
package com.belrarel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** On/off switch drawn as a track with a knob; a tap flips it and tells the OnChangedListener. */
public class SlipButton extends View {
	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnChangedListener {
		void OnChanged(boolean checked);
	}

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets View's default touch handling call performClick on a tap.
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/** Sets the state without telling the listener. */
	public void setCheck(boolean isChecked) {
		checked = isChecked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// The track is a pill with corner radius h/2, and the knob sits at one end with a radius 3
		// px smaller.
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBB, 0xBB, 0xBB));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = checked ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
		paint.setTextSize(h * 0.45f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(checked ? Color.WHITE : Color.DKGRAY);
		// The label is centred in the space the knob leaves: for w=120 and r=20, checked puts the
		// knob at 100 and the text at 40, while unchecked puts them at 20 and 80.
		float tx = checked ? (w - 2 * r) / 2f : w - (w - 2 * r) / 2f;
		// Subtracting half of ascent plus descent centres the text vertically on r.
		canvas.drawText(checked ? "开" : "关", tx, r - (paint.ascent() + paint.descent()) / 2f, paint);
	}
}
