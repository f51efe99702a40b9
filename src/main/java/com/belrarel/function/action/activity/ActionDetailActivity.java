/*
 * Shows the detail page of one activity and its comments. onCreate reads the "activity_id" extra,
 * binds the views and sends a detail request through ActionAPI. Each reply comes back to refresh
 * with its request code in param[0], which selects how the JSON is parsed into actionVO and
 * commentList. fillCommentLinear then rebuilds the comment views, ending with a footer that opens
 * CommentActivity. onClick handles going back, toggling the share panel, posting a comment, and
 * adding the id to a set kept in default preferences. initView must run before any reply is
 * handled, because refresh writes into the views it binds.
 */
package com.belrarel.function.action.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.ActionSimpleVO;
import com.belrarel.entity.CommentVO;
import com.belrarel.function.MainActivity;
import com.belrarel.function.action.api.ActionAPI;
import com.belrarel.function.activity.CommentActivity;
import com.belrarel.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to ActionAPI together with this activity; refresh receives the same
     * code back as param[0] and switches on it.
     */
    public static final int ACTION_DETAIL_REQUEST = 1;
    public static final int ACTION_COMMENT_REQUEST = 2;
    public static final int POST_COMMENT_REQUEST = 3;

    /**
     * Comes from the launching intent and is reused as "id" for the detail request, the comment
     * post, CommentActivity and the saved preference set.
     */
    String activity_id;

    /**
     * Assigned in initData during onCreate, so it is already set when a click on the post button
     * reaches postActivityComments.
     */
    ActionAPI api;

    ImageView iv_cover;

    RelativeLayout rl_zan, rl_share, rl_share_buttons,rl_collect;
    TextView tv_zan, tv_conent, tv_action_time, tv_addr, tv_action_author, tv_action_phone, tv_comment;

    LinearLayout ll_comment;
    TextView btn_comment_post;
    EditText et_comment_text;

    private Context context;

    /**
     * Id given to the footer view that is added in code; the switch in onClick tells that footer
     * apart from layout views only by this value.
     */
    final int COMMENT_MORE = 19870110;
    /**
     * Set only by an ACTION_COMMENT_REQUEST reply, so it stays 0 after a detail reply alone and is
     * passed to CommentActivity as that value.
     */
    int totalCommentNum = 0;

    LayoutInflater inflater;

    /**
     * Filled field by field from the detail reply; a key missing from a later reply keeps the
     * earlier value.
     */
    ActionSimpleVO actionVO = new ActionSimpleVO();
    /**
     * Cleared and refilled by each reply that carries comments, then rendered by
     * fillCommentLinear.
     */
    ArrayList<CommentVO> commentList = new ArrayList<CommentVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);
        this.context = this;
        inflater = LayoutInflater.from(this);
        // Without the extra the screen closes; the return skips initView and initData, so no views
        // are bound and no request is sent.
        if (!getIntent().hasExtra("activity_id")) {
            Util.toastInfo(this, "无活动ID");
            finish();
            return;
        }
        activity_id = getIntent().getStringExtra("activity_id");
        Log.d("kedge", " activity_id = " + activity_id);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setLeftBg(R.drawable.top_left_relat_back);
        setLeftText("返回");
        displayLeftText();
        setRightImg(R.drawable.img_title_saodong);
        displayRightImg();
        top_left_relat.setOnClickListener(this);
        top_right_relat.setOnClickListener(this);

        int width = getDisplayWidthPixels();
        // Gives the cover a 16:9 shape with integer division, e.g. width 1080 gives 9*1080/16 =
        // 607 pixels; the share-button panel gets the same height.
        int height = 9 * width / 16;
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        rl_share_buttons = (RelativeLayout) findViewById(R.id.rl_share_buttons);
        rl_zan = (RelativeLayout) findViewById(R.id.rl_zan);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        // The collect control is found by R.id.rl_discover_detail, and onClick matches that same
        // id to run the collect action.
        rl_collect = (RelativeLayout) findViewById(R.id.rl_discover_detail);
        rl_zan.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_cover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rl_share_buttons.setLayoutParams(params);

        et_comment_text = (EditText) findViewById(R.id.et_comment_text);
        btn_comment_post = (TextView) findViewById(R.id.btn_comment_post);
        btn_comment_post.setOnClickListener(this);

        tv_zan = (TextView) findViewById(R.id.tv_zan);
        tv_conent = (TextView) findViewById(R.id.tv_conent);
        tv_action_time = (TextView) findViewById(R.id.tv_action_time);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_action_author = (TextView) findViewById(R.id.tv_action_author);
        tv_action_phone = (TextView) findViewById(R.id.tv_action_phone);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
    }

    /**
     * Sends only the "id" parameter; the reply is handled in refresh under ACTION_DETAIL_REQUEST.
     */
    void initData() {
        if (api == null) {
            api = new ActionAPI();
        }
        Map<String, String> input = new HashMap<String, String>();
        input.put("id", activity_id);
        api.getActivityDetail(input, this, ACTION_DETAIL_REQUEST);
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // param[0] must be an Integer request code, and param[1] is expected to hold the JSON
        // reply text.
        int flag = (Integer) param[0];
        switch (flag) {
            case ACTION_DETAIL_REQUEST: {
                // Only a non-null String reply is parsed; any other payload, or blank text, leaves
                // the screen unchanged.
                if (param.length > 0 && null != param[1] && param[1] instanceof String) {
                    String jsondata = param[1].toString();
                    if (jsondata != null && !jsondata.trim().equals("")) {
                        try {
                            JSONObject object = new JSONObject(jsondata);
                            int status = Integer.parseInt(object.getString("status"));
                            // The status arrives as a string field; only 0 counts as success, so
                            // any other value skips all updates.
                            if (status == 0) {
                                JSONObject obj = object.getJSONObject("data");
                                // Each top-level field is copied only when its key is present.
                                if (obj.has("id")) actionVO.setId(obj.getString("id"));
                                if (obj.has("title")) actionVO.setTitle(obj.getString("title"));
                                if (obj.has("desc")) actionVO.setDesc(obj.getString("desc"));
                                if (obj.has("sponsor")) actionVO.setSponsor(obj.getString("sponsor"));
                                if (obj.has("tel")) actionVO.setTel(obj.getString("tel"));
                                if (obj.has("starttime")) actionVO.setStarttime(obj.getString("starttime"));
                                if (obj.has("endtime")) actionVO.setEndtime(obj.getString("endtime"));
                                if (obj.has("address")) actionVO.setAddress(obj.getString("address"));
                                if (obj.has("browse")) actionVO.setBrowse(obj.getString("browse"));
                                if (obj.has("pictureurl")) actionVO.setPictureurl(obj.getString("pictureurl"));
                                if (obj.has("scene_id")) actionVO.setScene_id(obj.getString("scene_id"));
                                if (obj.has("redirect_url")) actionVO.setRedirect_url(obj.getString("redirect_url"));
                                if (obj.has("created")) actionVO.setCreated(obj.getString("created"));
                                // Every comment needs id, created, content and a nested "user"
                                // object with headimgurl and nickname; a missing key throws
                                // JSONException, which skips the text and image updates below.
                                if (obj.has("comment")) {
                                    JSONArray comment = obj.getJSONArray("comment");
                                    commentList.clear();
                                    for (int i = 0; i < comment.length(); i++) {
                                        CommentVO vo = new CommentVO();
                                        JSONObject commentObj = comment.getJSONObject(i);
                                        vo.setCommentId(commentObj.getString("id"));
                                        vo.setCreatedDate(commentObj.getString("created"));
                                        vo.setComment(commentObj.getString("content"));
                                        JSONObject user = commentObj.getJSONObject("user");
                                        vo.setHeadimgurl(user.getString("headimgurl"));
                                        vo.setNickname(user.getString("nickname"));
                                        commentList.add(vo);
                                    }
                                    fillCommentLinear();
                                }

                                // The like-area text shows the "browse" value.
                                tv_zan.setText(actionVO.getBrowse());
                                tv_conent.setText(actionVO.getDesc());
                                // Joins start and end with a dash, e.g. "10:00" and "12:00" give
                                // "10:00 - 12:00".
                                tv_action_time.setText(actionVO.getStarttime() + " - " + actionVO.getEndtime());
                                tv_addr.setText(actionVO.getAddress());
                                tv_action_author.setText(actionVO.getSponsor());
                                tv_action_phone.setText(actionVO.getTel());
                                setTitle(actionVO.getTitle());
                                ImageLoader.getInstance().displayImage(actionVO.getPictureurl(), iv_cover, MainActivity.options);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case ACTION_COMMENT_REQUEST: {
                if (param.length > 0 && null != param[1] && param[1] instanceof String) {
                    String jsondata = param[1].toString();
                    Log.d("kedge", "fdsfa jsondata = " + jsondata);
                    if (jsondata != null && !jsondata.trim().equals("")) {
                        try {
                            JSONObject object = new JSONObject(jsondata);
                            int status = Integer.parseInt(object.getString("status"));
                            if (status == 0) {
                                // "total" is required here; it sets the count shown in tv_comment
                                // and the "total" extra sent to CommentActivity.
                                totalCommentNum = object.getInt("total");
                                JSONArray data = object.getJSONArray("comment");
                                commentList.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    CommentVO vo = new CommentVO();
                                    JSONObject obj = data.getJSONObject(i);
                                    vo.setCommentId(obj.getString("id"));
                                    vo.setComment(obj.getString("content"));
                                    vo.setCreatedDate(obj.getString("created"));
                                    // In this reply headimgurl and nickname are each objects
                                    // holding a key of the same name, unlike the "user" object in
                                    // the detail reply.
                                    vo.setHeadimgurl(obj.getJSONObject("headimgurl").getString("headimgurl"));
                                    vo.setNickname(obj.getJSONObject("nickname").getString("nickname"));
                                    commentList.add(vo);
                                }
                                tv_comment.setText("评论 " + totalCommentNum);
                                fillCommentLinear();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case POST_COMMENT_REQUEST: {
                if (param.length > 0 && null != param[1] && param[1] instanceof String) {
                    String jsondata = param[1].toString();
                    Log.d("kedge", "fdsfa jsondata = " + jsondata);
                    if (jsondata != null && !jsondata.trim().equals("")) {
                        try {
                            JSONObject object = new JSONObject(jsondata);
                            int status = Integer.parseInt(object.getString("status"));
                            // Success only shows a toast; the input field keeps its text and the
                            // comment list is not reloaded.
                            if (status == 0) {
                                Util.toastInfo(this, "评论成功！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Adds two views per comment, the item and a divider, then one footer, e.g. 3 comments give 7
     * children; an empty list leaves only the footer.
     */
    void fillCommentLinear() {
        ll_comment.removeAllViews();
        for (int i = 0; i < commentList.size(); i++) {
            CommentVO vo = commentList.get(i);
            // Inflated with a null parent, so the layout_ attributes on the item's root are not
            // applied when it is added.
            View view = inflater.inflate(R.layout.comment_item, null);
            View line_vertical = inflater.inflate(R.layout.line_vertical, null);
            ImageView iv_head_img = (ImageView) view.findViewById(R.id.iv_head_img);
            TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_comment_content.setText(vo.getComment());
            tv_comment_time.setText(vo.getCreatedDate());
            tv_name.setText(vo.getNickname());
            ImageLoader.getInstance().displayImage(vo.getHeadimgurl(), iv_head_img, MainActivity.options);
            ll_comment.addView(view);
            ll_comment.addView(line_vertical);
        }
        // "More comments" footer, identified by a fixed view id
        View view = inflater.inflate(R.layout.comment_more, null);
        // Without this id the footer's click would match no case in onClick.
        view.setId(COMMENT_MORE);
        view.setOnClickListener(this);
        ll_comment.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_relat:
                finish();
                break;
            case COMMENT_MORE:
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("type", CommentActivity.TYPE_ACTION);
                // The count is sent as text, and "sinceid" is the id of the first comment shown;
                // it is left out when there are no comments.
                intent.putExtra("total", totalCommentNum + "");
                intent.putExtra("id", activity_id);
                if (!commentList.isEmpty()) {
                    intent.putExtra("sinceid", commentList.get(0).getCommentId());
                }
                startActivity(intent);
                break;
            case R.id.rl_share:
                // Anything other than VISIBLE, including INVISIBLE, switches to VISIBLE.
                if (rl_share_buttons.getVisibility() == View.VISIBLE) rl_share_buttons.setVisibility(View.GONE);
                else rl_share_buttons.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_comment_post: {
                // The post needs a logged-in user; otherwise only a prompt is shown.
                if (!isLogined()) {
                    Util.toastInfo(this, "请登录");
                } else {
                    String comment = et_comment_text.getText().toString();
                    // Only an exactly empty string is rejected, so text made only of spaces is
                    // still posted.
                    if ("".equals(comment)) {
                        Util.toastInfo(this, "请输入评论");
                        break;
                    }
                    // Starts from the shared base parameters of BaseActivity and adds the activity
                    // id and comment text.
                    Map<String, String> input = getBaseMap();
                    input.put("id", activity_id);
                    input.put("comment", comment);
                    api.postActivityComments(input, ActionDetailActivity.this, POST_COMMENT_REQUEST);
                }
                break;
            }
            case R.id.rl_discover_detail:{
                /**
                 *  收藏
                 */
                String activity_list = getDefaultPreference("activity_batch_list");
                // The stored string is turned into a set, so saving an id that is already present
                // leaves the set unchanged before it is written back.
                Set<String> set = Util.stringToSet(activity_list);
                set.add(activity_id);
                Log.d("kedge", "rl_collect = " + Util.setToString(set));
                putDefaultPreference("activity_batch_list", Util.setToString(set));
                break;
            }
        }
    }

}
