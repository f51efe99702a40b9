/*
 * Shows one discover entry. The id from the launching intent goes to DiscoverAPI, and the JSON
 * reply comes back through refresh, which fills the shared discoverVO and commentList and then the
 * views. Each server call carries a request code, and refresh switches on that code (param[0]) to
 * parse the reply (param[1]) for detail loading, comment posting, third-party login, liking and
 * favoriting. onClick starts those calls, sends the like, comment and favorite actions to
 * LoginActivity when isLogined is false, opens the scan screen or the full comment list, and fills
 * the static ShareUtil fields before each share. updateUI and fillCommentLinear redraw from
 * discoverVO and commentList, so those must be filled first.
 */
package com.belrarel.function.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.CommentVO;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.activity.CommentActivity;
import com.belrarel.function.discover.api.DiscoverAPI;
import com.belrarel.function.personal.activity.LoginActivity;
import com.belrarel.util.ShareUtil;
import com.belrarel.util.ThirdPartUtil;
import com.belrarel.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view and as the ThirdPartUtil login callback,
 * so all user actions and login results end up in onClick, onLoginListenerComplete and refresh.
 */
public class DiscoverDetailActivity extends BaseActivity implements
        View.OnClickListener, ThirdPartUtil.LoginListener {
    private Context context;
    /**
     * Optional contact rows; their visibility is set only from refresh, once the matching detail
     * field turns out to be non-blank.
     */
    RelativeLayout rl_phone, rl_addr, rl_postcode, rl_url;
    LinearLayout ll_comment;
    /**
     * rl_collect is bound to R.id.rl_discover_detail, so the favorite toggle is matched under that
     * id in onClick.
     */
    RelativeLayout rl_share, rl_zan, rl_collect;
    RelativeLayout rl_share_weixin, rl_share_pengyouq, rl_share_qq_friend,
            rl_share_qq_room,rl_share_buttons;
    TextView tv_action_phone, tv_action_author;
    TextView tv_zan, tv_conent, tv_company,tv_url, tv_addr, tv_postcode,
            tv_comment;
    ImageView iv_cover, iv_share, iv_zan, iv_collect;
    EditText et_comment_text;
    TextView btn_comment_post;
    LayoutInflater inflater;
    /**
     * Created lazily by initData and reused for every later request, including login and comment
     * posts.
     */
    DiscoverAPI api;
    /**
     * Shared by the cover image and every comment avatar; it is built at the end of onCreate.
     */
    public DisplayImageOptions options;
    // 用作“更多评论”视图的 id
    final int COMMENT_MORE = 19870110;
    /**
     * Copied from the "discover_id" intent extra and sent as "id" on every detail load.
     */
    String discover_id;

    /**
     * Reused across reloads: refresh only overwrites the keys present in each reply, so a key
     * missing from a later reply keeps its earlier value.
     */
    DiscoverSimpleVO discoverVO = new DiscoverSimpleVO();
    /**
     * Cleared and refilled on each detail reply that carries comments; fillCommentLinear renders
     * it and the "more" view reads its first entry.
     */
    ArrayList<CommentVO> commentList = new ArrayList<CommentVO>();
    /**
     * Request codes passed to each api call and echoed back as param[0] in refresh, which selects
     * the parsing branch; LOGIN_REQUEST is used only with startActivityForResult.
     */
    public static final int DISCOVER_DETAIL_REQUEST = 1, DISCOVER_COMMENT_REQUEST = 2,POST_COMMENT_REQUEST = 3,QQ_LOGIN_REQUEST=4,WEIXIN_LOGIN_REQUEST=5,LOGIN_REQUEST=6,POST_ZAN_REQUEST=7,POST_FAVORITE_REQUEST=8,POST_CANCEL_FAVORITE_REQUEST=9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_detail);
        // The static activity must be set before addPlatform and before any share, since ShareUtil
        // reads it from static state rather than taking it as an argument.
        ShareUtil.activity = DiscoverDetailActivity.this;
        ShareUtil.addPlatform();

        context = this;
        inflater = LayoutInflater.from(this);
        // 获取图片ID
        if (!this.getIntent().hasExtra("discover_id")) {
            Util.toastInfo(DiscoverDetailActivity.this, "无图片ID");
            this.finish();
            return;
        }
        discover_id = this.getIntent().getStringExtra("discover_id");
        initView();
        initData();
        // Caches images in memory and on disk, shows the same drawable while loading, on failure
        // and for an empty URI, applies EXIF orientation and decodes at full ARGB_8888 quality.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.img_title_saodong) // resource
                // or
                // drawable
                .showImageOnFail(R.drawable.img_title_saodong) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.img_title_saodong) // resource
                // or
                // drawable
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Set in initView and used for every icon swap in updateUI, updateShareButton and the like
     * reply.
     */
    private Resources resources;

    /**
     * Binds every view and listener. It must run before initData, because the reply handlers write
     * into these fields.
     */
    @Override
    public void initView() {
        super.initView();
        resources = getResources();
        setTitle("");
        setLeftBg(R.drawable.top_left_relat_back);
        setLeftText("返回");
        displayLeftText();
        top_left_relat.setOnClickListener(this);
        setRightImg(R.drawable.img_title_saodong);
        displayRightImg();
        top_right_relat.setOnClickListener(this);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        rl_postcode = (RelativeLayout) findViewById(R.id.rl_postcode);
        rl_url = (RelativeLayout) findViewById(R.id.rl_url);

        // The cover is sized to a 16:9 box at full screen width; for a 1080 px display the height
        // is 1080 * 9 / 16 = 607 after integer division.
        int width = this.getDisplayWidthPixels();
        int height = width * 9 / 16;

        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

        rl_share_buttons = (RelativeLayout) findViewById(R.id.rl_share_buttons);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        rl_zan = (RelativeLayout) findViewById(R.id.rl_zan);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_discover_detail);

        rl_share_weixin = (RelativeLayout) findViewById(R.id.rl_share_weixin);
        rl_share_pengyouq = (RelativeLayout) findViewById(R.id.rl_share_pengyouq);
        rl_share_qq_friend = (RelativeLayout) findViewById(R.id.rl_share_qq_friend);
        rl_share_qq_room = (RelativeLayout) findViewById(R.id.rl_share_qq_room);
        rl_share_weixin.setOnClickListener(this);
        rl_share_pengyouq.setOnClickListener(this);
        rl_share_qq_friend.setOnClickListener(this);
        rl_share_qq_room.setOnClickListener(this);
        rl_zan.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_cover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // The share panel gets the same height as the cover so that, when shown, it fills the same
        // 16:9 band.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rl_share_buttons.setLayoutParams(params);
        iv_cover.setOnClickListener(this);
        et_comment_text = (EditText) findViewById(R.id.et_comment_text);
        btn_comment_post = (TextView) findViewById(R.id.btn_comment_post);
        btn_comment_post.setOnClickListener(this);

        tv_zan = (TextView) findViewById(R.id.tv_zan);
        tv_conent = (TextView) findViewById(R.id.tv_conent);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_url = (TextView) findViewById(R.id.tv_url);
        tv_postcode = (TextView) findViewById(R.id.tv_postcode);
        tv_action_author = (TextView) findViewById(R.id.tv_action_author);
        tv_action_phone = (TextView) findViewById(R.id.tv_action_phone);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
    }

    /**
     * Sends the detail request. The reply is handled asynchronously in the DISCOVER_DETAIL_REQUEST
     * branch of refresh; it is also called again after a successful comment post to reload counts
     * and comments.
     */
    void initData() {

        if (api == null) {
            api = new DiscoverAPI();
        }
        // Starts from the base parameter map that BaseActivity supplies, then adds the entry id.
        Map<String, String> input = getBaseMap();
        input.put("id", this.discover_id);
        api.getDiscoverDetail(input,DiscoverDetailActivity.this, DISCOVER_DETAIL_REQUEST);
    }

    /**
     * Dispatches server replies: param[0] is the request code given to the api call and param[1]
     * the raw JSON body. Each branch acts only when the body is a non-empty String whose "status"
     * field parses to 0; a JSONException is printed and the screen is left as it was.
     */
    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        int flag = (Integer) param[0];
        switch (flag) {
            case DISCOVER_DETAIL_REQUEST:
                // Replies that are not Strings, for example a null from a failed call, are ignored
                // without any message.
                if (param.length > 0 && param[1] != null
                && param[1] instanceof String) {
            String jsondata = param[1].toString();
            if (jsondata == null || jsondata.trim().equals("")) {
                break;
            } else {
                Log.d("kedge", " jsondata = " + jsondata);
                JSONObject object;
                try {
                    object = new JSONObject(jsondata);
                    // "status" is read with getString, so both a JSON number and a numeric string
                    // are accepted before parseInt.
                    int status = Integer.parseInt(object
                            .getString("status"));
                    // For any non-zero status the detail branch does nothing, so the views keep
                    // their layout defaults.
                    if (status == 0) {
                        JSONObject obj = object.getJSONObject("data");
                        if (obj.has("id")) {
                            discoverVO.setId(obj.getString("id"));
                        }
                        if (obj.has("target_id")) {
                            discoverVO.setTarget_id(obj
                                    .getString("target_id"));
                        }
                        if (obj.has("title")) {
                            discoverVO.setTitle(obj.getString("title"));
                        }
                        if (obj.has("desc")) {
                            discoverVO.setDesc(obj.getString("desc"));
                        }
                        if (obj.has("tel")) {
                            discoverVO.setTel(obj.getString("tel"));
                        }
                        if (obj.has("url")) {
                            discoverVO.setImgUrl(obj.getString("url"));
                        }
                        if (obj.has("address")) {
                            discoverVO.setAddress(obj.getString("address"));
                        }
                        if (obj.has("postcode")) {
                            discoverVO.setPostcode(obj.getString("postcode"));
                        }
                        if (obj.has("website")) {
                            discoverVO.setWebsite(obj.getString("website"));
                        }
                        if (obj.has("comment_total")) {
                            discoverVO.setCommentNum(obj.getString("comment_total"));
                        }

                        if (obj.has("like")) {
                            discoverVO.setPraiseNum(obj.getString("like"));
                        }
                        // favorite and liked are read as ints; updateUI treats 0 as off and any
                        // other value as on.
                        if (obj.has("favorite")) {
                            discoverVO.setFavorite(obj.getInt("favorite"));
                        }
                        if (obj.has("liked")) {
                            discoverVO.setLiked(obj.getInt("liked"));
                        }
                        if (obj.has("sceneid")) {
                            discoverVO.setSceneid(obj.getString("sceneid"));
                        }
                        if (obj.has("company")) {
                            discoverVO.setCompany(obj.getString("company"));
                        }
                        // getString on a JSON array returns the array's JSON text, so this only
                        // filters a literal empty-string value; an array such as [] still enters
                        // the loop.
                        if (obj.has("comment")&&!obj.getString("comment").equals("")) {
                            JSONArray comment = obj.getJSONArray("comment");
                            commentList.clear();
                            // Each comment needs id, created, content and a user object with
                            // headimgurl and nickname; one missing key throws JSONException, which
                            // skips the rest of this reply, including the text fields below.
                            for (int i = 0; i < comment.length(); i++) {
                                CommentVO vo = new CommentVO();
                                JSONObject commentObj = comment
                                        .getJSONObject(i);
                                vo.setCommentId(commentObj
                                        .getString("id"));
                                vo.setCreatedDate(commentObj
                                        .getString("created"));
                                vo.setComment(commentObj
                                        .getString("content"));
                                JSONObject user = commentObj
                                        .getJSONObject("user");
                                vo.setHeadimgurl(user
                                        .getString("headimgurl"));
                                vo.setNickname(user
                                        .getString("nickname"));
                                commentList.add(vo);
                            }
                            // Views are rebuilt only when at least one comment arrived, which also
                            // guarantees commentList is non-empty wherever the "more" view exists.
                            if(comment.length()>0){
                                fillCommentLinear();
                            }
                        }

                        // Sets the like and favorite icons from the flags just parsed, before the
                        // text fields are filled.
                        updateUI();

                        // 补充点赞数
                        tv_zan.setText("赞 "+discoverVO.getPraiseNum());
                        tv_conent.setText(discoverVO.getDesc());
                        tv_company.setText(discoverVO.getCompany());
                        tv_url.setText(discoverVO.getWebsite());
                        tv_postcode.setText(discoverVO.getPostcode());
                        tv_addr.setText(discoverVO.getAddress());
                        tv_action_phone.setText(discoverVO.getTel());
                        tv_comment.setText("评论 "+discoverVO.getCommentNum());

                        // Rows are only switched to VISIBLE here, never back to hidden, so a field
                        // that later becomes blank leaves its row visible.
                        if (discoverVO.getTel() != null
                                && !discoverVO.getTel().trim().equals("")) {
                            rl_phone.setVisibility(View.VISIBLE);
                        }
                        if (discoverVO.getAddress() != null
                                && !discoverVO.getAddress().trim().equals("")) {
                            rl_addr.setVisibility(View.VISIBLE);
                        }

                        if (discoverVO.getPostcode() != null
                                && !discoverVO.getPostcode().trim()
                                .equals("")) {
                            rl_postcode.setVisibility(View.VISIBLE);
                        }

                        if (discoverVO.getWebsite() != null
                                && !discoverVO.getWebsite().trim()
                                .equals("")) {
                            rl_url.setVisibility(View.VISIBLE);
                        }

                        Log.d("kedge","discoverVO.getImgUrl() = "+discoverVO.getImgUrl());
                        setTitle(discoverVO.getTitle());
                        // Loads the cover asynchronously through the shared ImageLoader, using the
                        // placeholder from options until the image arrives.
                        ImageLoader.getInstance().displayImage(
                                discoverVO.getImgUrl(), iv_cover, options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        break;
            case POST_COMMENT_REQUEST:
                if (param.length > 0 && param[1] != null
                && param[1] instanceof String) {
            String jsondata = param[1].toString();
            Log.d("kedge", "jsondata = " + jsondata);
            if (jsondata == null || jsondata.trim().equals("")) {
                break;
            } else {
                JSONObject object;
                try {
                    object = new JSONObject(jsondata);
                    int status = Integer.parseInt(object
                            .getString("status"));
                    // On success the whole detail is requested again, so the new comment and the
                    // updated total come from the server rather than being added locally.
                    if (status == 0) {
                        initData();
                        Util.toastInfo(DiscoverDetailActivity.this, "评论成功！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        break;

            case QQ_LOGIN_REQUEST://QQ登陆
                if (param.length > 0 && param[1] != null
                && param[1] instanceof String) {
            String jsondata = param[1].toString();
            if (jsondata == null || jsondata.trim().equals("")) {
                break;
            } else {
                JSONObject object;
                try {
                    object = new JSONObject(jsondata);
                    int status = Integer.parseInt(object
                            .getString("status"));
                    // Stores the session in the private "userinfo" preferences; commit writes
                    // synchronously, so the values are on disk before the next login check.
                    if (status == 0) {
                        String token = object.getString("token");
                        String openid = object.getString("openid");
                        JSONObject user = object.getJSONObject("user");
                        String userid = user.getString("id");
                        // 记录下登录信息
                        SharedPreferences spf = DiscoverDetailActivity.this
                                .getSharedPreferences(
                                        "userinfo",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("userid", userid);
                        editor.putString("token", token);
                        editor.putString("openid", openid);
                        editor.putString("isLogin", openid);
                        editor.putBoolean("login_state", true);
                        editor.commit();
                        // This break leaves the switch directly from inside the try, skipping the
                        // outer break.
                        break;
                    } else {
                        String errmsg = object.getString("errmsg");
                        Util.toastInfo(DiscoverDetailActivity.this, errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        break;
        case POST_ZAN_REQUEST:
            if (param.length > 0 && param[1] != null
                    && param[1] instanceof String) {
                String jsondata = param[1].toString();
                if (jsondata == null || jsondata.trim().equals("")) {
                    break;
                } else {
                    Log.d("kedge", " jsondata = " + jsondata);
                    JSONObject object;
                    try {
                        object = new JSONObject(jsondata);
                        int status = Integer.parseInt(object
                                .getString("status"));
                        // The like is applied locally once the server accepts it: the flag is set
                        // to 1 and the icon switched, while the "赞 n" count text is left as
                        // loaded.
                        if (status == 0) {
                            discoverVO.setLiked(1);
                            iv_zan.setImageDrawable(resources
                                    .getDrawable(R.drawable.img_zan_on));
                            break;
                        } else {
                            String errmsg = object.getString("errmsg");
                            Util.toastInfo(DiscoverDetailActivity.this, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case POST_FAVORITE_REQUEST:
            if (param.length > 0 && param[1] != null
                    && param[1] instanceof String) {
                String jsondata = param[1].toString();
                if (jsondata == null || jsondata.trim().equals("")) {
                    break;
                } else {
                    Log.d("kedge", " jsondata = " + jsondata);
                    JSONObject object;
                    try {
                        object = new JSONObject(jsondata);
                        int status = Integer.parseInt(object
                                .getString("status"));
                        // The favorite flag changes only after the server confirms, then updateUI
                        // redraws the collect icon from it.
                        if (status == 0) {
                            discoverVO.setFavorite(1);
                            updateUI();
                            break;
                        } else {
                            String errmsg = object.getString("errmsg");
                            Util.toastInfo(DiscoverDetailActivity.this, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case POST_CANCEL_FAVORITE_REQUEST:
            if (param.length > 0 && param[1] != null
                    && param[1] instanceof String) {
                String jsondata = param[1].toString();
                if (jsondata == null || jsondata.trim().equals("")) {
                    break;
                } else {
                    Log.d("kedge", " jsondata = " + jsondata);
                    JSONObject object;
                    try {
                        object = new JSONObject(jsondata);
                        int status = Integer.parseInt(object
                                .getString("status"));
                        // Mirror of the favorite branch: the flag goes back to 0 only on a
                        // confirmed cancel.
                        if (status == 0) {
                            discoverVO.setFavorite(0);
                            updateUI();
                            break;
                        } else {
                            String errmsg = object.getString("errmsg");
                            Util.toastInfo(DiscoverDetailActivity.this, errmsg);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
            break;
        }
    }
    
    /**
     * Maps the two flags to icons: liked 0 shows img_praise and any other value img_zan_on;
     * favorite 0 shows img_collect_on and any other value img_collect_down.
     */
    void updateUI(){
        if(discoverVO!=null){
            Log.d("kedge", "discoverVO.getLiked() = "+discoverVO.getLiked());
            if(discoverVO.getLiked()==0){
                iv_zan.setImageDrawable(resources.getDrawable(R.drawable.img_praise));
            }else{
                iv_zan.setImageDrawable(resources.getDrawable(R.drawable.img_zan_on));
            }
            

            if (discoverVO.getFavorite() ==0){
                iv_collect.setImageDrawable(resources
                        .getDrawable(R.drawable.img_collect_on));
            } else{
                iv_collect.setImageDrawable(resources
                        .getDrawable(R.drawable.img_collect_down));
            }
        }

    }

    /**
     * Toggles the share panel between VISIBLE and GONE and switches the share icon to match; the
     * panel starts in whatever state the layout gives it.
     */
    void updateShareButton(){
        if(rl_share_buttons.getVisibility()==View.VISIBLE){
            rl_share_buttons.setVisibility(View.GONE);
            iv_share.setImageDrawable(resources.getDrawable(R.drawable.img_share_on));
        }else{
            rl_share_buttons.setVisibility(View.VISIBLE);
            iv_share.setImageDrawable(resources.getDrawable(R.drawable.img_share_down));

        }
    }
    
    /**
     * Rebuilds the comment block from commentList. Old children are removed first, so repeated
     * reloads do not stack duplicates. Each comment adds a row followed by a divider, so n
     * comments produce 2n children before the optional "more" view.
     */
    void fillCommentLinear() {
        ll_comment.removeAllViews();
        for (int i = 0; i < commentList.size(); i++) {
            CommentVO vo = commentList.get(i);
            // Inflating with a null parent drops the layout_* attributes on the item's root, so
            // each row gets default LinearLayout params when added.
            View view = inflater.inflate(R.layout.comment_item, null);
            View line_vertical = inflater.inflate(R.layout.line_vertical, null);
            ImageView iv_head_img = (ImageView) view
                    .findViewById(R.id.iv_head_img);
            TextView tv_comment_content = (TextView) view
                    .findViewById(R.id.tv_comment_content);
            TextView tv_comment_time = (TextView) view
                    .findViewById(R.id.tv_comment_time);
            TextView tv_name = (TextView) view
                    .findViewById(R.id.tv_name);
            tv_comment_content.setText(vo.getComment());
            tv_comment_time.setText(vo.getCreatedDate());
            tv_name.setText(vo.getNickname());
            ImageLoader
                    .getInstance()
                    .displayImage(vo.getHeadimgurl(),
                            iv_head_img, options);
            ll_comment.addView(view);
            ll_comment.addView(line_vertical);
        }
        // 评论超过5个时显示“更多”
      String commentNum = discoverVO.getCommentNum().trim();
      // The "more" view appears only when the server's total exceeds 5; for a total of "12" it is
      // appended, and for "5" it is not, whatever the number of rows shown.
      if(Integer.valueOf(commentNum)>5){
          View view = inflater.inflate(R.layout.comment_more, null);
          // The fixed id lets onClick recognise this view in the same switch as the layout ids.
          view.setId(COMMENT_MORE);
          view.setOnClickListener(this);
          ll_comment.addView(view);
      }

    }

    /**
     * Routes every registered view by id. Like, comment and favorite first check isLogined and
     * send the user to LoginActivity instead; the scan and share actions use whatever discoverVO
     * holds, so before the detail reply arrives they see empty fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case COMMENT_MORE: {
          Intent intent = new Intent(this,CommentActivity.class);
          intent.putExtra("type", CommentActivity.TYPE_DISCOVER);
          // CommentActivity gets the total, the sceneid and the id of the first loaded comment as
          // "sinceid"; get(0) is reached only when the list is non-empty, because this view exists
          // only after fillCommentLinear ran with at least one comment.
          intent.putExtra("total",discoverVO.getCommentNum());
          intent.putExtra("id",discoverVO.getSceneid());
          intent.putExtra("sinceid", commentList.get(0).getCommentId());
          startActivity(intent);
            break;
        }
        case R.id.btn_comment_post:
            if (!isLogined()) {
                Intent login_intent = new Intent(DiscoverDetailActivity.this,LoginActivity.class);
                startActivityForResult(login_intent, LOGIN_REQUEST);
                break;
            } else {
                String comment = et_comment_text.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is posted.
                if("".equals(comment)){
                    Util.toastInfo(DiscoverDetailActivity.this, "请输入评论");
                    break;
                }
                
                Map<String, String> input = getBaseMap();
                // Comments are keyed by sceneid from the detail reply, not by discover_id, so
                // posting before the detail has loaded sends a null sceneid.
                input.put("sceneid", discoverVO.getSceneid());
                input.put("comment", comment);
                api.postDiscoverComments(input,DiscoverDetailActivity.this, POST_COMMENT_REQUEST);
            }

            break;

        case R.id.top_right_relat:  //扫动
            // 直接跳至扫图
            if(discoverVO.getTarget_id()!=null){
                Intent intent = new Intent(this, SaoDong.class);
                intent.putExtra("load_target_id", discoverVO.getTarget_id());
                startActivity(intent);
            }
            break;
        // Tapping the cover behaves exactly like the title-bar scan button.
        case R.id.iv_cover:
            // 直接跳至扫图
            if(discoverVO.getTarget_id()!=null){
                Intent intent = new Intent(this, SaoDong.class);
                intent.putExtra("load_target_id", discoverVO.getTarget_id());
                startActivity(intent);
            }
           
            break;
        case R.id.rl_share_weixin:
            // ShareUtil keeps its settings in static fields, so reset clears the previous share
            // before the new title, text, image and link are set.
            ShareUtil.reset();
            ShareUtil.content = discoverVO.getDesc();
            ShareUtil.title = discoverVO.getTitle();
            ShareUtil.imgUrl = discoverVO.getImgUrl();
            // The shared link ends with the entry id, so it stays empty until the detail has been
            // loaded.
            ShareUtil.targetUrl = "http://www.app.example:8088/sd/cloud_picture/share?id=" + discoverVO.getId();
            ShareUtil.setWeixinContent(false);
            ShareUtil.performShare(SHARE_MEDIA.WEIXIN);
            break;
        case R.id.rl_share_pengyouq:
            ShareUtil.reset();
            // This target uses the title for both title and content, unlike the other three, which
            // send the description as content.
            ShareUtil.content = discoverVO.getTitle();
            ShareUtil.title = discoverVO.getTitle();
            ShareUtil.imgUrl = discoverVO.getImgUrl();
            ShareUtil.targetUrl = "http://www.app.example:8088/sd/cloud_picture/share?id=" + discoverVO.getId();
            ShareUtil.setPengyouContent(false);
            ShareUtil.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            break;
        case R.id.rl_share_qq_friend:
            ShareUtil.reset();
            ShareUtil.content = discoverVO.getDesc();
            ShareUtil.title = discoverVO.getTitle();
            ShareUtil.imgUrl = discoverVO.getImgUrl();
            ShareUtil.targetUrl = "http://www.app.example:8088/sd/cloud_picture/share?id=" + discoverVO.getId();
            ShareUtil.setQQContent(false);
            ShareUtil.performShare(SHARE_MEDIA.QQ);
            break;
        case R.id.rl_share_qq_room:
            ShareUtil.reset();
            ShareUtil.content = discoverVO.getDesc();
            ShareUtil.title = discoverVO.getTitle();
            ShareUtil.imgUrl = discoverVO.getImgUrl();
            ShareUtil.targetUrl = "http://www.app.example:8088/sd/cloud_picture/share?id=" + discoverVO.getId();
            ShareUtil.setQQZoneContent(false);
            ShareUtil.performShare(SHARE_MEDIA.QZONE);
            break;
        case R.id.rl_zan:
            //添加赞
           if (!isLogined()) {
               Intent login_intent = new Intent(DiscoverDetailActivity.this,LoginActivity.class);
               startActivityForResult(login_intent, LOGIN_REQUEST);
               break;
           } else {
               // A like is sent only while liked is 0; once set, further taps send nothing, and
               // there is no request here that removes a like.
               if (discoverVO.getLiked() == 0) {
                   Map<String, String> input = getBaseMap();
                   input.put("sceneid", discoverVO.getSceneid());
                   api.postUserLike(input, DiscoverDetailActivity.this,
                           POST_ZAN_REQUEST);
               }

           }
            break;
        // Only shows or hides the share panel; the actual share happens when one of the four
        // target rows inside it is tapped.
        case R.id.rl_share:
            updateShareButton();
            break;
        case R.id.rl_discover_detail:
            // 添加或取消收藏
            if (!isLogined()) {
                Intent login_intent = new Intent(DiscoverDetailActivity.this,LoginActivity.class);
                startActivityForResult(login_intent, LOGIN_REQUEST);
                break;
            } else {
               // Sends add or cancel depending on the current flag, keyed by the entry id as
               // "picid"; the flag itself changes only in refresh after the server replies.
               if(discoverVO.getFavorite()==0){
                   Map<String, String> input = getBaseMap();
                   input.put("picid", discoverVO.getId());
                   api.postFavorite(input, DiscoverDetailActivity.this, POST_FAVORITE_REQUEST);
               }else{
                   Map<String, String> input = getBaseMap();
                   input.put("picid", discoverVO.getId());
                   api.postCancelFavorite(input, DiscoverDetailActivity.this, POST_CANCEL_FAVORITE_REQUEST);

               }
               
            }
            break;
        case R.id.top_left_relat:
            this.finish();

            break;
        }

    }

    /**
     * Turns a finished third-party login into a server login using the openid and access_token
     * from info, with type "qq" or "wx"; any other platform is ignored.
     */
    @Override
    public void onLoginListenerComplete(SHARE_MEDIA platform,
                                        Map<String, Object> info) {
        if (platform == SHARE_MEDIA.QQ) {
            // Unlike the other requests, this map is built fresh instead of starting from
            // getBaseMap.
            Map<String, String> input = new HashMap<String, String>();
            input.put("type", "qq");
            input.put("openid", (String) info.get("openid"));
            input.put("access_token", (String) info.get("access_token"));
            api.login(input, this, QQ_LOGIN_REQUEST);
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            Map<String, String> input = new HashMap<String, String>();
            input.put("type", "wx");
            input.put("openid", (String) info.get("openid"));
            input.put("access_token", (String) info.get("access_token"));
            // Both platforms report under QQ_LOGIN_REQUEST, so one refresh branch parses the reply
            // and stores the session for either.
            api.login(input, this, QQ_LOGIN_REQUEST);
        }

    }

}
