/*
 * Shows one photo album, chosen either by a server album id or by a local album path passed in the
 * launching intent. With an id it loads the album's server page into a WebView and, when no album
 * path was given, asks MainAPI for the album info, whose reply comes back through refresh under
 * ALBUMS_REQUEST_CODE. Each onResume runs updateUI, which checks the shared static
 * AlbumsManageActivity.localAlbumList and sets the main button's label to either download or play.
 * The label text is itself the state that onClick reads. Download progress and cancel callbacks
 * from the DownloadTask singleton are posted to handler, which updates the progress bar and the
 * label.
 */
package com.belrarel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalvanix.aralbum.R;
import com.belrarel.api.BaseAPI;
import com.belrarel.api.MainAPI;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.DownloadVO;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailActivity extends BaseActivity implements
        View.OnClickListener, DownloadTask.DownloadListener {
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_URL = "album_url";
    public static final String COVER_URL = "cover_url";
    /**
     * Sentinel id meaning the album came from a local path only, so there is no server page, no
     * share link and no download to cancel.
     */
    public static final int NO_ALBUM_DETAIL = -1;
    /**
     * Ticket handed to getAlbumInfo and matched in refresh to pick out that reply.
     */
    public static final int ALBUMS_REQUEST_CODE = 2;

    MainAPI api = null;
    private String album_url = null;
    private int album_id = NO_ALBUM_DETAIL;
    private String cover_url;
    private String shareTitle;
    /**
     * Starts as the intent's title, then is overwritten by the server's name in refresh or by the
     * local list entry's name in updateUI.
     */
    private String shareDisc = null;
    private String shareURL;
    private ImageView iv_exit;
    private ImageView iv_share;
    private ImageView iv_del;
    private ImageView iv_cancel;
    private WebView mAboutWebText;
    private ProgressBar pb;
    private RelativeLayout rl_album_detail;
    private LinearLayout ll_bottom;
    private Button btn_downLoad;
    private ProgressBar progressBar;
    private Activity mActivity;
    /**
     * Local folder of the album; the play branch updates its last-used time and delete removes it.
     */
    private String albumPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail_activity);
        mActivity = this;
        Intent intent = getIntent();
        if (intent.hasExtra(ALBUM_URL)) {
            album_url = intent.getStringExtra(ALBUM_URL);
        }
        if (intent.hasExtra(ALBUM_ID)) {
            album_id = intent.getIntExtra(ALBUM_ID, NO_ALBUM_DETAIL);
        }
        if (intent.hasExtra(COVER_URL)) {
            cover_url = intent.getStringExtra(COVER_URL);
        }
        if (intent.hasExtra("album_title")) {
            shareDisc = getIntent().getStringExtra("album_title");
        }
        // Registered under album_id before the views exist; onDestroy registers null under the
        // same id.
        DownloadTask.getInstance().addListener(this, album_id);
        initView();
        initData();
        // Without an id shareURL stays null, so shareIntent does nothing and the placeholder
        // layout shows instead of the WebView.
        if (album_id == NO_ALBUM_DETAIL) {
            shareURL = null;
            rl_album_detail.setVisibility(View.VISIBLE);
        } else {
            // For id 42 this gives the server base followed by /LocalAlbums/get_album_info/42,
            // which is both the shared link and the page shown.
            shareURL = BaseAPI.getServer() + "/LocalAlbums/get_album_info/"
                    + album_id;
            Log.d("AlbumDetail", "1shareURL = " + shareURL);
            rl_album_detail.setVisibility(View.GONE);
            initWebView();
        }
    }

    @Override
    public void initView() {
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // 已有影集地址时显示底部栏
        if (album_url != null) {
            ll_bottom.setVisibility(View.VISIBLE);
        }
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        iv_del.setOnClickListener(this);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);
        btn_downLoad = (Button) findViewById(R.id.btn_downLoad);
        btn_downLoad.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // 首次进入当无影集详情
        rl_album_detail = (RelativeLayout) findViewById(R.id.rl_album_detail);
    }

    // 无影集地址时根据album_id获取影集信息
    void initData() {
        if (api == null) {
            api = new MainAPI();
        }
        // The id is sent as its decimal string, so 42 becomes "42"; nothing is requested when the
        // intent already carried a path.
        if (album_url == null) {
            api.getAlbumInfo(album_id + "", this, ALBUMS_REQUEST_CODE);
        }
    }

    public void initWebView() {
        Log.d("AlbumDetail", " shareURL = " + shareURL);
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.VISIBLE);
        pb.setMax(100);
        mAboutWebText = (WebView) findViewById(R.id.about_html_text);
        mAboutWebText.getSettings().setJavaScriptEnabled(true);
        mAboutWebText.getSettings().setDefaultTextEncodingName("utf-8");
        // Caching is disabled, so the page is fetched again on every load.
        mAboutWebText.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAboutWebText.loadUrl(shareURL);
        mAboutWebText.setWebViewClient(new mWebViewClient());
        mAboutWebText.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs 0 to 100, and the bar hides once it reaches 100.
                pb.setProgress(progress);
                if (progress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    private class mWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView, which
            // gives the back key in onKeyDown a history to walk.
            view.loadUrl(url);
            return true;
        }
    }

    public void updateUI() {
        // Reloads the shared list from storage on every resume, so downloads or deletions made on
        // other screens show up here.
        AlbumsManageActivity.localAlbumList = Util.getAlbumJsonArray();
        // 查看本地影集状态
        if (AlbumsManageActivity.localAlbumList != null
                && album_id != NO_ALBUM_DETAIL) {
            boolean hasAlbum = false;
            for (int i = 0; i < AlbumsManageActivity.localAlbumList.size(); i++) {
                if (album_id == AlbumsManageActivity.localAlbumList.get(i)
                        .getAlbum_id()) {
                    hasAlbum = true;
                    albumPath = AlbumsManageActivity.localAlbumList.get(i)
                            .getLocalPath();
                    shareDisc = AlbumsManageActivity.localAlbumList.get(i).getName();
                    break;
                }
            }
            if (hasAlbum) {
                btn_downLoad.setText("扫动");
                iv_del.setVisibility(View.VISIBLE);
            } else {
                btn_downLoad.setText("下载");
                iv_del.setVisibility(View.GONE);
                iv_cancel.setVisibility(View.GONE);
            }
        } else if (album_id == NO_ALBUM_DETAIL) {
            // With no id the intent path is the album; the label is play in both outcomes, and
            // only delete's visibility depends on finding the path in the list.
            albumPath = album_url;
            btn_downLoad.setText("扫动");
            iv_del.setVisibility(View.VISIBLE);
            iv_cancel.setVisibility(View.GONE);
            boolean hasAlbum = false;
            // The null check sits in the loop condition, so a null list gives zero passes and
            // hasAlbum stays false.
            for (int i = 0; AlbumsManageActivity.localAlbumList != null
                    && i < AlbumsManageActivity.localAlbumList.size(); i++) {
                if (albumPath.equals(AlbumsManageActivity.localAlbumList.get(i)
                        .getLocalPath())) {
                    hasAlbum = true;
                    albumPath = AlbumsManageActivity.localAlbumList.get(i)
                            .getLocalPath();
                    break;
                }
            }
            if (hasAlbum) {
                btn_downLoad.setText("扫动");
                iv_del.setVisibility(View.VISIBLE);
                iv_cancel.setVisibility(View.GONE);
            } else {
                btn_downLoad.setText("扫动");
                iv_del.setVisibility(View.GONE);
                iv_cancel.setVisibility(View.GONE);
            }
        }
    }

    void shareIntent() {
        if (shareURL != null) {
            Intent intent = new Intent(this, WeixinShareActivity.class);
            shareTitle = "扫动";
            intent.putExtra("shareTitle", shareTitle);
            if (shareDisc != null) {
                intent.putExtra("shareDisc", shareDisc);
            }
            intent.putExtra("shareURL", shareURL);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // updateUI runs before super.onResume so the label is correct each time the screen
        // returns.
        updateUI();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        DownloadTask.getInstance().addListener(null, album_id);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; the screen closes only when there is no
        // history or no WebView, as in the local-path case.
        if (mAboutWebText != null && keyCode == KeyEvent.KEYCODE_BACK
                && mAboutWebText.canGoBack()) {
            mAboutWebText.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);

        // param[0] is the Integer ticket; replies to other tickets fall through untouched.
        int flag = (Integer) param[0];
        switch (flag) {
            case ALBUMS_REQUEST_CODE:
                if (param.length > 1 && param[1] != null
                        && param[1] instanceof String) {
                    String jsondata = param[1] + "";
                    // The reply must be JSON whose "status" parses as an integer; only 1 applies
                    // the data, fields missing from data keep their earlier values, and a
                    // JSONException is printed with state left unchanged.
                    if (jsondata != null && !jsondata.trim().equals("")) {
                        try {
                            JSONObject object = new JSONObject(jsondata);
                            int status = Integer.parseInt(object
                                    .getString("status"));
                            if (1 == status) {
                                JSONObject obj = object.getJSONObject("data");
                                if (obj.has("cover_url")) {
                                    cover_url = obj.getString("cover_url");
                                }
                                if (obj.has("album_url")) {
                                    album_url = obj.getString("album_url");
                                }
                                if (obj.has("name")) {
                                    shareDisc = obj.getString("name");
                                }
                                // Shows the bar once the server data has arrived, since album_url
                                // may now be known.
                                ll_bottom.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
            // 分享
            case R.id.iv_share:
                shareIntent();
                break;
            // 返回
            case R.id.iv_exit:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            // 下载
            case R.id.btn_downLoad:
                // The label decides the action: the download label queues the album, the play
                // label opens the player, and the queued or percent labels match neither, so
                // clicks then do nothing.
                String btn_text = btn_downLoad.getText().toString();
                if (btn_text.trim().equals("下载")) {
                    DownloadVO vo = new DownloadVO();
                    vo.setListener(this);
                    vo.setAlbum_id(album_id);
                    vo.setAlbum_url(album_url);
                    vo.setCover_url(cover_url);
                    vo.setListenerType(-2);
                    DownloadTask.getInstance().addTask(vo);
                    // The task is queued and then started; the label changes to queued and cancel
                    // shows until progress callbacks arrive through handler.
                    DownloadTask.getInstance().startDownload();
                    btn_downLoad.setText("已加入下载队列");
                    iv_del.setVisibility(View.GONE);
                    iv_cancel.setVisibility(View.VISIBLE);
                } else if (btn_text.trim().equals("扫动")) {
                    if (albumPath != null) {
                        // Records the use of the local album before launching the player, which
                        // gets cloud mode false and no album extras.
                        Util.modifyLastTime(albumPath);
                    }
                    Intent intent = new Intent(this, VideoPlaybackCloud.class);
                    intent.putExtra("isCloudMode",
                            false);
                    startActivity(intent);
                }
                break;
            // 删除
            case R.id.iv_del:
                new AlertDialog.Builder(this)
                        .setTitle("是否删除影集？")
                        .setIcon(0)
                        .setNegativeButton("否", null)
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Deletes the folder, then removes the first shared-list
                                        // entry that matches by path in the local-path case or by
                                        // id otherwise; the break stops the loop right after the
                                        // removal, so no index is visited after the list shifts.
                                        Util.delDir(albumPath);
                                        for (int i = 0; i < AlbumsManageActivity.localAlbumList
                                                .size(); i++) {
                                            if (album_id == NO_ALBUM_DETAIL) {
                                                if (albumPath
                                                        .equals(AlbumsManageActivity.localAlbumList
                                                                .get(i)
                                                                .getLocalPath())) {
                                                    // 删除影集
                                                    AlbumsManageActivity.localAlbumList
                                                            .remove(i);
                                                    break;
                                                }
                                            } else {
                                                if (album_id == AlbumsManageActivity.localAlbumList
                                                        .get(i).getAlbum_id()) {
                                                    // 删除影集
                                                    AlbumsManageActivity.localAlbumList
                                                            .remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                        finish();
                                    }
                                }).show();
                break;
            // 取消
            case R.id.iv_cancel:
                new AlertDialog.Builder(mActivity)
                        .setTitle("是否取消下载？")
                        .setIcon(0)
                        .setNegativeButton("否",
                                null)
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Only server albums have a queued task; a cancel callback
                                        // for this id then posts -1 to handler, which closes the
                                        // screen.
                                        if (album_id != NO_ALBUM_DETAIL) {
                                            DownloadTask.getInstance().removeTask(
                                                    album_id);
                                        }
                                    }
                                }).show();
                break;
        }
    }

    @Override
    public void onTaskAdded(DownloadVO vo) {
    }

    @Override
    public void onTaskCompleted(DownloadVO vo) {
    }

    @Override
    public void onTaskCanceled(DownloadVO vo) {
        // Callbacks for other albums are ignored; an obj of -1 marks cancellation for handler.
        if (vo.getAlbum_id() == album_id) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = -1;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskRefresh(DownloadVO vo) {
        if (vo.getAlbum_id() == album_id) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = vo.getProgress();
            if (vo.getProgress() == 100) {
                // At 100 the downloaded folder becomes albumPath, so play and delete act on the
                // new copy.
                albumPath = vo.getLocalPath();
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskList(ArrayList<DownloadVO> downloadList,
                           DownloadVO currentVO) {
    }

    /**
     * Created with no Looper argument, it runs on the thread that built the activity. For what 1
     * the obj is progress: -1 finishes the screen; 37 shows "37%" on the button; 100 sets the play
     * label, shows delete and hides cancel.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int progress = (Integer) msg.obj;
                    if (progress == -1) {
                        finish();
                        break;
                    }
                    progressBar.setProgress(progress);
                    if (progress != 100) {
                        btn_downLoad.setText(progress + "%");
                    } else if (progress == 100) {
                        btn_downLoad.setText("扫动");
                        iv_del.setVisibility(View.VISIBLE);
                        iv_cancel.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
