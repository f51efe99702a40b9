package com.belrarel.ui.drug;

import android.app.Activity;

/** Placeholder until this screen is written. */
public class DrugImageListActivity extends Activity {
}
