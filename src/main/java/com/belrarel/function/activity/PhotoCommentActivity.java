/*
 * Shows the comments on one photo, whose id and comment count arrive as intent extras, in a
 * pull-to-refresh XListView filled from commentList through CommentAdapter. Requests go out
 * through MainAPI tagged with an integer request code, and replies come back to
 * refresh(Object...), which switches on that code. The first load and pull-to-refresh replace
 * commentList, load-more appends the page that follows the last comment's id, and a successful
 * post reloads the first page. The api object is created in initData, which onCreate runs before
 * any listener can fire, so the later request methods rely on it already existing.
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
 * 评论列表页面
 *
 */
public class PhotoCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

    /**
     * Request codes handed to MainAPI and returned as param[0] in refresh; they are switch labels
     * there alongside 3 and 5, so every code must stay distinct.
     */
    public static final int PHOTO_COMMENT_REFRESH_REQUEST = 6;
    public static final int PHOTO_COMMENT_MORE_REQUEST = 7;
    MainAPI api;
    String photoid;
    TextView btn_comment_post;
    EditText et_comment_text;

    XListView xListView;
    CommentAdapter commentAdapter;
    private Context context;
    LayoutInflater inflater ;

    public static final int PHOTO_COMMENT_REQUEST = 3;// 评论列表
    public static final int POST_PHOTO_COMMENT_REQUEST = 5; //发表评论


    final int COMMENT_MORE = 19870110;//加载更多评论按钮

    /**
     * Overwritten from the reply's total field on each successful list load and shown in the
     * title.
     */
    int totalCommentNum = 0; //评论总数

    /**
     * Changed in place by clear and add and never reassigned, then the adapter is notified; the id
     * of its last element is the cursor for load-more.
     */
    ArrayList<CommentVO> commentList = new ArrayList<CommentVO>();

    /**
     * Comment count passed in by the opening screen, used only for the first title until a reply
     * replaces it; stays empty if the extra is missing, giving a title of 评论().
     */
    String total = "";//评论的总数目

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // Extras are read before initView because the title built there uses total.
        Intent  intent = getIntent();
        if(intent.hasExtra("photoid")){
            photoid = intent.getStringExtra("photoid");
        }
        if(intent.hasExtra("total")){
            total = intent.getStringExtra("total");//评论的总数目
        }

        context = this;
        inflater = LayoutInflater.from(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("评论("+total+")");
        setLeftBg(R.drawable.top_left_relat_back);
        setLeftText("返回");
        displayLeftText();
        top_left_relat.setOnClickListener(this);
        btn_comment_post = (TextView)findViewById(R.id.btn_comment_post);
        btn_comment_post.setOnClickListener(this);
        et_comment_text = (EditText)findViewById(R.id.et_comment_text);

        initXListView();
    }



    /**
     * Requests the first page of 15 comments with no sinceid; the reply is handled under
     * PHOTO_COMMENT_REQUEST, which clears the list before filling it. Also called after a
     * successful post so the new comment appears.
     */
    void initData(){
        if(api==null)
            api = new MainAPI();
        Map<String, String> input = new HashMap<String, String>();
        input.put("photoid", photoid);
        input.put("pagesize", "15");
        api.getPhotoComments(input, this, PHOTO_COMMENT_REQUEST);
    }

    void initXListView(){
        xListView = (XListView)findViewById(R.id.xListView);
        commentAdapter = new CommentAdapter(this, commentList);
        xListView.setAdapter(commentAdapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // param[0] carries the request code given to MainAPI, and param[1] the raw JSON reply
        // text.
        int flag = (Integer) param[0];
        switch (flag) {
            //评论列表
            case PHOTO_COMMENT_REQUEST:
            case PHOTO_COMMENT_REFRESH_REQUEST:
            case PHOTO_COMMENT_MORE_REQUEST:
                if(param.length>0 && param[1]!=null && param[1] instanceof String){
                    String jsondata = param[1].toString();
                    Log.d("kedge", " jsondata = "+jsondata);
                    // An empty reply must still stop the pull-down or load-more spinner, or the
                    // header or footer would keep spinning.
                    if(jsondata==null || jsondata.trim().equals("")) {
                        if(PHOTO_COMMENT_REFRESH_REQUEST==flag||PHOTO_COMMENT_MORE_REQUEST==flag){
                            onLoad();
                        }
                        break;
                    }
                    JSONObject object;
                    try {
                        object = new JSONObject(jsondata);
                        int status = Integer.parseInt(object.getString("status"));
                        // Only status 0 touches the list; any other status leaves it as it was
                        // with no message, though the spinner is still stopped below.
                        if(status == 0 ){
                            JSONArray comment = object.getJSONArray("comment");
                            this.totalCommentNum = object.getInt("total");// 总数

                            // The first load and pull-to-refresh replace the list, while load-more
                            // appends to it.
                            if(PHOTO_COMMENT_REQUEST==flag || PHOTO_COMMENT_REFRESH_REQUEST==flag){
                                commentList.clear();
                            }
                            // A missing key in any entry throws JSONException and ends the loop,
                            // but comments added before that entry stay in the list unshown until
                            // the next notify.
                            for(int i=0; i<comment.length(); i++){
                                CommentVO vo = new CommentVO();
                                JSONObject obj = comment.getJSONObject(i);
                                vo.setCommentId(obj.getString("id"));
                                vo.setComment(obj.getString("content"));
                                vo.setCreatedDate(obj.getString("created"));
                                vo.setHeadimgurl(obj.getJSONObject("user").getString("headimgurl"));
                                vo.setNickname(obj.getJSONObject("user").getString("nickname"));
                                commentList.add(vo);
                            }
                            // Title now uses the server count, e.g. a total of 23 gives 评论 (23).
                            setTitle("评论 ("+this.totalCommentNum+")");
                            commentAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //上拉,下拉加载框
                if(PHOTO_COMMENT_REFRESH_REQUEST==flag||PHOTO_COMMENT_MORE_REQUEST==flag){
                    // Reached after success, a non-zero status and a parse failure alike, so the
                    // spinner stops for every non-empty reply; the first load started no spinner,
                    // so it is skipped.
                    onLoad();
                }
                break;
            //发表评论
            case POST_PHOTO_COMMENT_REQUEST:
                if(param.length>0 && param[1]!=null && param[1] instanceof String){
                    String jsondata = param[1].toString();
                    Log.d("kedge", " jsondata = "+jsondata);
                    if(jsondata==null || jsondata.trim().equals(""))
                        break;
                    JSONObject object;
                    try {
                        object = new JSONObject(jsondata);
                        int status = Integer.parseInt(object.getString("status"));
                        if(status == 0 ){
                            // Reloads the first page instead of inserting locally, so the list and
                            // title follow the server's ordering and new total; the input box
                            // keeps its text.
                            initData();//重新获取评论列表
                            Util.toastInfo(this, "评论成功！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }//关闭switch

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发表评论
            case R.id.btn_comment_post:
                // Posting requires a login; getBaseMap from BaseActivity gives the starting
                // parameter map, to which the photo id and text are added.
                if(!isLogined()){
                    Util.toastInfo(context, "请登录");
                    break;
                }
                String comment = et_comment_text.getText().toString();
                // Only an exactly empty string is rejected; text made of spaces is still sent.
                if("".equals(comment)){
                    Util.toastInfo(context, "请输入评论");
                    break;
                }else{
                    Map<String, String> input = getBaseMap();
                    input.put("photoid", photoid);
                    input.put("content", comment);
                    api.postPhotoComments(input, this, POST_PHOTO_COMMENT_REQUEST);
                }
                break;

            case R.id.top_left_relat:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Map<String, String> input = new HashMap<String, String>();
        input.put("photoid", photoid);
        input.put("pagesize", "15");
        api.getPhotoComments(input, this, PHOTO_COMMENT_REFRESH_REQUEST);
    }

    /**
     * Stops the header and footer together, whichever gesture started, and stamps the header with
     * the current time.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(Util.getCurrentTime());
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // With no comments there is no id to page from, so the footer is stopped without a
        // request.
        if(commentList.size()==0){
            onLoad();//停止刷新
            return;
        }
        Map<String, String> input = new HashMap<String, String>();
        input.put("photoid", photoid);
        // The next page is requested relative to the id of the last loaded comment, and its reply
        // appends, so repeated pulls move forward one page of 15 at a time.
        input.put("sinceid", commentList.get(commentList.size()-1).getCommentId());
        input.put("pagesize", "15");
        api.getPhotoComments(input,this, PHOTO_COMMENT_MORE_REQUEST);
    }



}
