package com.googlecode.tortazo;

import android.app.Activity;

/** Placeholder until this screen is written. */
public class DownloadActivity extends Activity {
}
