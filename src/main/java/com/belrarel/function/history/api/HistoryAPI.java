/*
 * Builds RequestParams from the given map and passes them to the inherited request method, along
 * with the fixed batch_list path, GET, a false flag, the listener and requestCode.
 */
package com.belrarel.function.history.api;

import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseFragment;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HistoryAPI extends BaseAPI {

	public void getHistoryList(Map<String, String> input, BaseFragment listener, int requestCode)  {

		RequestParams params = new RequestParams(input);
		request("/sd/cloud_picture/batch_list", params, "GET",false,listener, requestCode);
		 
	}
 
}
