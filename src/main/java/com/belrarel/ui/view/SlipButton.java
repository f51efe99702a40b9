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
	private boolean nowChoose = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/** Sets the state without telling the listener. */
	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public boolean isChecked() {
		return nowChoose;
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (listener != null) {
			listener.OnChanged(nowChoose);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(nowChoose ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBB, 0xBB, 0xBB));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = nowChoose ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
		paint.setTextSize(h * 0.45f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(nowChoose ? Color.WHITE : Color.DKGRAY);
		float tx = nowChoose ? (w - 2 * r) / 2f : w - (w - 2 * r) / 2f;
		canvas.drawText(nowChoose ? "开" : "关", tx, r - (paint.ascent() + paint.descent()) / 2f, paint);
	}
}
