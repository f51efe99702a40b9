/*
 * Lists and posts comments in an XListView. onCreate reads the intent extras, builds the views and
 * then loads a first page of 15. Every reply comes back through refresh tagged with the request
 * code it was sent with. That code decides whether commentList is cleared before rows are
 * appended, whether the pull indicators are stopped, and whether a successful post triggers a
 * reload. commentList is shared by the adapter and the paging logic, which uses the last loaded
 * comment's id as the next sinceid.
 */
package com.belrarel.function.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.action.api.ActionAPI;
import com.belrarel.entity.CommentVO;
import com.belrarel.function.discover.adapter.CommentAdapter;
import com.belrarel.ui.view.XListView;
import com.belrarel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and posts comments for one item. type picks the endpoints: TYPE_ACTION (an event's
 * comments) sends the item as "id", and TYPE_DISCOVER sends it as "sceneid". Any other type sends no request.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Request codes are echoed back as param[0] in refresh and tell first loads, pull-down
	 * refreshes, next-page loads and posts apart for both types.
	 */
	public static final int ACTION_COMMENT_REQUEST = 3;
	public static final int DISCOVER_COMMENT_REQUEST = 4;
	public static final int POST_ACTION_COMMENT_REQUEST = 5;
	public static final int ACTION_COMMENT_REFRESH_REQUEST = 6;
	public static final int ACTION_COMMENT_MORE_REQUEST = 7;
	public static final int DISCOVER_COMMENT_REFRESH_REQUEST = 8;
	public static final int DISCOVER_COMMENT_MORE_REQUEST = 9;
	public static final int POST_DISCOVER_COMMENT_REQUEST = 10;

	public static final int TYPE_ACTION = 1;
	public static final int TYPE_DISCOVER = 2;
	public static final int TYPE_PHOTO = 3;

	MainAPI api;
	ActionAPI actionApi = new ActionAPI();

	XListView xListView;
	
	String id, total, cid;
	int type;

	CommentAdapter commentAdapter;
	TextView btn_comment_post;
	EditText et_comment_text;
	
	private Context context;

	final int COMMENT_MORE = 19870110;

	LayoutInflater inflater;

	/**
	 * Holds the server's total from the latest successful list reply and feeds the title; it is
	 * not the size of commentList.
	 */
	int totalCommentNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);

		Intent intent = getIntent();

		// Each extra is read only when present; a missing type leaves it at 0, so initData and
		// onLoadMore send nothing and the post button sends nothing after its checks.
		if (intent.hasExtra("id")) {
			id = intent.getStringExtra("id");
		}
		if (intent.hasExtra("total")) {
			total = intent.getStringExtra("total");
		}
		if (intent.hasExtra("type")) {
			type = intent.getIntExtra("type", 0);
		}
		if (intent.hasExtra("cid")) {
			cid = intent.getStringExtra("cid");
		}
		context = this;
		inflater = LayoutInflater.from(this);
		// initView must run before initData so that xListView and commentAdapter exist by the time
		// refresh handles the reply.
		initView();
		initData();
	}

	/**
	 * Loads the first page. It runs from onCreate and again after a successful post, and its
	 * request codes make refresh clear commentList before filling it, so the list is replaced
	 * rather than extended.
	 */
	void initData() {
		if(api == null) {
			api = new MainAPI();
		}
		if (type == TYPE_ACTION) {
			Map<String, String> input = new HashMap<String, String>();
			input.put("id", id);
			input.put("pagesize", "15");
			actionApi.getActivityComments(input, this, ACTION_COMMENT_REQUEST);
		} else if (type == TYPE_DISCOVER) {
			Map<String, String> input = new HashMap<String, String>();
			input.put("sceneid", id);
			input.put("sinceid", "0");
			input.put("pagesize", "15");
			api.getDiscoverComments(input, this, DISCOVER_COMMENT_REQUEST);
		}
	}

	@Override
	public void initView() {
		super.initView();
		// Until a reply arrives the title shows the intent's total; an absent extra is
		// concatenated as the text null.
		this.setTitle("评论" + "(" + total + ")");

		this.setLeftBg(R.drawable.top_left_relat_back);
		this.setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);

		btn_comment_post = (TextView) findViewById(R.id.btn_comment_post);
		btn_comment_post.setOnClickListener(this);

		et_comment_text = (EditText) findViewById(R.id.et_comment_text);

		initXListView();
	}

	void initXListView() {
		xListView = (XListView) findViewById(R.id.xListView);

		// The adapter wraps commentList itself, so later changes to the list show after
		// notifyDataSetChanged; commentList is a field initializer and exists before onCreate even
		// though it is declared below.
		commentAdapter = new CommentAdapter(this, commentList);
		xListView.setAdapter(commentAdapter);

		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
	}

	ArrayList<CommentVO> commentList = new ArrayList<CommentVO>();

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] is the request code; param[1] carries the reply body, and only a String body is
		// parsed.
		int flag = (Integer) param[0];
		switch (flag) {
		case ACTION_COMMENT_REQUEST:
		case ACTION_COMMENT_REFRESH_REQUEST:
		case ACTION_COMMENT_MORE_REQUEST:
			
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {
				String jsondata = param[1].toString();
				Log.d("kedge", " jsondata = " + jsondata);
				if (jsondata == null || jsondata.trim().equals("")) {
					// Only the refresh and more codes show a pull indicator, so only they need
					// onLoad before the early return; the first load has none to stop.
					if(flag == ACTION_COMMENT_REFRESH_REQUEST || flag == ACTION_COMMENT_MORE_REQUEST) {
						onLoad();
					}
					return;
				}
				try {
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						JSONArray comment = object.getJSONArray("comment");
						totalCommentNum = object.getInt("total");
						// In this branch only the first load clears the list. An action refresh
						// already emptied it in onRefresh, and a more reply appends: for example,
						// 15 loaded rows plus a page of 15 gives 30.
						if(ACTION_COMMENT_REQUEST == flag || DISCOVER_COMMENT_REFRESH_REQUEST == flag || DISCOVER_COMMENT_REQUEST == flag) {
							commentList.clear();
						}
						// Each comment needs id, content, created and a user object with
						// headimgurl and nickname; a missing key throws JSONException, which skips
						// the title and adapter update below.
						for (int i = 0; i < comment.length(); i++) {
							CommentVO vo = new CommentVO();
							JSONObject obj = comment.getJSONObject(i);
							vo.setCommentId(obj.getString("id"));
							vo.setComment(obj.getString("content"));
							vo.setCreatedDate(obj.getString("created"));
							vo.setHeadimgurl(obj.getJSONObject("user")
									.getString("headimgurl"));
							vo.setNickname(obj.getJSONObject("user")
									.getString("nickname"));
							commentList.add(vo);
						}

						// The title shows the server's total, not the number of rows loaded.
						this.setTitle("评论 (" + totalCommentNum + ")");
						commentAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Also reached for a non-zero status or a parse failure, so the pull indicator stops
			// whatever the reply held.
			if(flag == ACTION_COMMENT_REFRESH_REQUEST || flag == ACTION_COMMENT_MORE_REQUEST) {
				onLoad();
			}

			break;

		case DISCOVER_COMMENT_REQUEST:
		case DISCOVER_COMMENT_REFRESH_REQUEST:
		case DISCOVER_COMMENT_MORE_REQUEST:
			
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {
				String jsondata = param[1].toString();
				Log.d("kedge", " jsondata = " + jsondata);
				if (jsondata == null || jsondata.trim().equals("")) {
					if(flag == DISCOVER_COMMENT_REFRESH_REQUEST || flag == DISCOVER_COMMENT_MORE_REQUEST) {
						onLoad();
					}
					return;
				}
				try {
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						JSONArray comment = object.getJSONArray("comment");
						totalCommentNum = object.getInt("total");
						// Discover refresh clears here rather than in onRefresh, so the old rows
						// stay visible until the new page arrives.
						if(DISCOVER_COMMENT_REFRESH_REQUEST == flag || DISCOVER_COMMENT_REQUEST == flag) {
							commentList.clear();
						}
						for (int i = 0; i < comment.length(); i++) {
							CommentVO vo = new CommentVO();
							JSONObject obj = comment.getJSONObject(i);
							vo.setCommentId(obj.getString("id"));
							vo.setComment(obj.getString("content"));
							vo.setCreatedDate(obj.getString("created"));
							vo.setHeadimgurl(obj.getJSONObject("user")
									.getString("headimgurl"));
							vo.setNickname(obj.getJSONObject("user")
									.getString("nickname"));
							commentList.add(vo);
						}

						this.setTitle("评论 (" + totalCommentNum + ")");
						commentAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(flag == DISCOVER_COMMENT_REFRESH_REQUEST || flag == DISCOVER_COMMENT_MORE_REQUEST) {
				onLoad();
			}

			break;

		// A successful post reloads the first page through initData instead of inserting the new
		// comment locally; a non-zero status shows nothing.
		case POST_ACTION_COMMENT_REQUEST:
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {
				String jsondata = param[1].toString();
				Log.d("kedge", " jsondata = " + jsondata);
				if (jsondata == null || jsondata.trim().equals("")) {
					return;
				}
				try {
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						initData();
						Util.toastInfo(this, "评论成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case POST_DISCOVER_COMMENT_REQUEST:
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {
				String jsondata = param[1].toString();
				Log.d("kedge", " jsondata = " + jsondata);
				if (jsondata == null || jsondata.trim().equals("")) {
					return;
				}
				try {
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						initData();
						Util.toastInfo(this, "评论成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		case R.id.btn_comment_post:
			// Login is checked before the text, so a logged-out user gets the login prompt even
			// when the box is empty.
			if(!isLogined()) {
				Util.toastInfo(this, "请登录");
				return;
			}
			String comment = et_comment_text.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is sent.
			if ("".equals(comment)) {
				Util.toastInfo(this, "请输入评论");
				return;
			}
			if(type == TYPE_ACTION) {
				// getBaseMap supplies the starting map, to which the item and the comment text are
				// added.
				Map<String, String> input = getBaseMap();
				input.put("id", id);
				input.put("comment", comment);
				actionApi.postActivityComments(input, this, POST_ACTION_COMMENT_REQUEST);
			} else if(type == TYPE_DISCOVER) {
				Map<String, String> input = getBaseMap();
				input.put("sceneid", id);
				input.put("comment", comment);
				api.postDiscoverComments(input, this, POST_DISCOVER_COMMENT_REQUEST);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (type == TYPE_ACTION) {
			// The action list is emptied at once, so the view is blank until the reply arrives,
			// and that reply then appends without clearing.
			commentList.clear();
			commentAdapter.notifyDataSetChanged();
			Map<String, String> input = new HashMap<String, String>();
			input.put("id", id);
			input.put("pagesize", "15");
			actionApi.getActivityComments(input, this, ACTION_COMMENT_REFRESH_REQUEST);
		} else if (type == TYPE_DISCOVER) {
			Map<String, String> input = new HashMap<String, String>();
			input.put("sceneid", id);
			input.put("sinceid", "0");
			input.put("pagesize", "15");
			api.getDiscoverComments(input, this, DISCOVER_COMMENT_REFRESH_REQUEST);
		}
	}

	/**
	 * Stops both the pull-down and load-more indicators and stamps the refresh time; called when a
	 * refresh or more reply is handled.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(Util.getCurrentTime());
	}

	@Override
	public void onLoadMore() {
		// nothing to page from when no comments are loaded
		if (commentList.isEmpty()) {
			onLoad();
			return;
		}
		if (type ==TYPE_ACTION) {
			Map<String, String> input = new HashMap<String, String>();
			input.put("id", id);
			// sinceid is the id of the last comment shown: with 15 rows it is the commentId at
			// index 14. The first action load sends no sinceid, while discover sends 0.
			input.put("sinceid", commentList.get(commentList.size()-1).getCommentId());
			input.put("pagesize", "15");
			actionApi.getActivityComments(input, this, ACTION_COMMENT_MORE_REQUEST);
		} else if (type ==TYPE_DISCOVER) {
			Map<String, String> input = new HashMap<String, String>();
			input.put("sceneid", id);
			input.put("sinceid", commentList.get(commentList.size()-1).getCommentId());
			input.put("pagesize", "15");
			api.getDiscoverComments(input, this, DISCOVER_COMMENT_MORE_REQUEST);
		}
	}
}
