package com.belrarel.function.personal.activity;

import android.app.Activity;

/** Placeholder until this screen is written. */
public class SelectPicPopupWindow extends Activity {
}
