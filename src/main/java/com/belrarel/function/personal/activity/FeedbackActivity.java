/*
 * Collects a feedback message and contact details, checks that both are non-blank, and sends them
 * through PersonalAPI.sendFeedback. The API object is created in initData, which runs in onCreate
 * after initView. The server's reply comes back through refresh(). A status of 0 shows a success
 * toast and closes the screen.
 */
package com.belrarel.function.personal.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code passed to sendFeedback; it comes back as param[0] in refresh().
	 */
	public final static int FEEDBACK_REQUEST = 1;
	private Context context;
	EditText tv_content;
	EditText tv_conact;
	TextView tv_send;
	
	
	/**
	 * Created in initData; the send branch of onClick relies on it being set.
	 */
	PersonalAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		context = this;

		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		
		setTitle("意见反馈");
    	setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
		
		tv_content = (EditText) findViewById(R.id.tv_content);
		tv_conact = (EditText) findViewById(R.id.tv_conact);
		tv_send = (TextView) findViewById(R.id.tv_send);
		
	}

	void initData() {
		if(api == null)
        {
        	api = new PersonalAPI();
        }
		
	}

	@SuppressWarnings("unchecked")
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer)param[0];
		switch(flag)
		{
			case FEEDBACK_REQUEST: {
				if (param.length > 0 && param[1] != null && param[1] instanceof String) {
					String jsondata = param[1].toString();
					if (jsondata != null && !jsondata.trim().equals("")) {
						try {
							JSONObject object = new JSONObject(jsondata);
							int status = Integer.parseInt(object.getString("status"));
							// Any non-zero status leaves the screen open with no message.
							if (status == 0) {
								
								 Util.toastInfo(this, "发送成功！");
								finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.top_left_relat: {
		    finish();
	    }
		    break;
		case R.id.tv_send:{
			
			String content = tv_content.getText().toString();
			String contact = tv_conact.getText().toString();
			
			// The checks use trimmed text, but the untrimmed strings are sent, so "  hi " goes out
			// with its spaces.
			if("".equals(content.trim()))
			{
				Util.toastInfo(this, "请输入反馈信息！");
				break;
			}
			
			if("".equals(contact.trim()))
			{
				Util.toastInfo(this, "请输入联系方式！");
				break;
			}
			// A new map holding only the two form fields.
			Map<String, String> input = new HashMap<String, String>();
			input.put("content", content);
			input.put("contact", contact);
			
			// Control then falls into the default case, which only breaks.
			api.sendFeedback(input, this, FEEDBACK_REQUEST);
		}
		default:
			break;
		}
	}
}
