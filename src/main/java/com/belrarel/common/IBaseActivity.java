package com.belrarel.common;

/**
 * What every screen activity does: build its views, hook up its listeners, and take the answers of
 * its requests.
 */
public interface IBaseActivity {
	void initView();

	void initListener();

	void refresh(Object... param);
}
