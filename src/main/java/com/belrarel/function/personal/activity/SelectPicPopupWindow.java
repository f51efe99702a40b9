/*
 * Activity with three buttons, each of which closes it after at most setting a result code.
 */
package com.belrarel.function.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalvanix.aralbum.R;

/** Chooser of the avatar's source: answers result 1 for the camera, 2 for the gallery. */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			setResult(1);
			break;
		case R.id.btn_pick_photo:
			setResult(2);
			break;
		// Cancel, or any other view, sets no result, so the caller receives RESULT_CANCELED, which
		// is 0.
		default:
			break;
		}
		// Runs for every click.
		finish();
	}
}
