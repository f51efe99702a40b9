package com.belrarel.common;

import android.content.Context;
import android.view.View;

/**
 * What the tab fragments and their host do: build views from the inflated root, hook up listeners,
 * take the answers of requests and the choice of a confirmation dialog.
 */
public interface FragmentCallback {
	void initView(View view);

	void initListener();

	void refresh(Object... param);

	Context getContext();

	void dialogControySure(Object... param);

	void dialogControyCancel();
}
