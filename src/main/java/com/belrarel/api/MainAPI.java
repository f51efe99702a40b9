/*
 * Wraps each server endpoint in one method that turns the caller's map into RequestParams and
 * passes the path, the params, the HTTP verb, a boolean flag, the activity and the requestCode to
 * the inherited request method. No state is kept here, and each method forwards at most one call.
 */
package com.belrarel.api;

import com.belrarel.common.BaseActivity;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class MainAPI extends BaseAPI {

    public void postUserLike(Map<String, String> map, BaseActivity activity, int requestCode) {
        RequestParams rp = new RequestParams(map);
        request("/sd/user/like", rp, "POST", false, activity, requestCode);
    }

    public void getSceneUrl(Map<String, String> map, BaseActivity activity, int requestCode) {
        RequestParams rp = new RequestParams(map);
        request("/sd/cloud_picture/get_scene", rp, "GET", true, activity, requestCode);
    }

    /**
     * Uses the same path as getLocalAlbums and getMoreAlbum, but sends it with POST instead of
     * GET.
     */
    public void getAlbums(Map<String, String> map, BaseActivity activity, int requestCode) {
        RequestParams rp = new RequestParams(map);
        request("/LocalAlbums/get_local_album/", rp, "POST", true, activity, requestCode);
    }

    public void getLocalAlbums(Map<String, String> map, BaseActivity activity, int requestCode){
        RequestParams rp = new RequestParams(map);
        request("/LocalAlbums/get_local_album/", rp, "GET", true, activity, requestCode);
    }

    /**
     * The map must hold a "pic_id" entry, or map.get returns null and the equals call throws
     * NullPointerException.
     */
    public void sendSodoonNum(Map<String, String> map, BaseActivity activity, int requestCode){
        // Nothing is counted when pic_id is "-1"
        if(!map.get("pic_id").equals("-1")) {
            // This writes into the caller's own map, so the map must be mutable, and the caller
            // sees the added "app" key afterwards.
            map.put("app", activity.getPackageName());
            RequestParams rp = new RequestParams(map);
            request("/counts/add/", rp, "GET", true, activity, requestCode);
        }
    }

    public void getAlbumInfo(String id, BaseActivity activity, int requestCode){
        // The id is concatenated as given, and no parameters are sent; for id "42" the path
        // becomes /LocalAlbums/album_info/42.
        request("/LocalAlbums/album_info/" + id, null, "POST", true, activity, requestCode);
    }
    /**
     * Matches getLocalAlbums in path, verb and flag.
     */
    public void getMoreAlbum(Map<String, String> map, BaseActivity activity, int requestCode){
        RequestParams rp = new RequestParams(map);
        request("/LocalAlbums/get_local_album/", rp, "GET", true, activity, requestCode);
    }

    public void getPhotoComments(Map<String, String> map, BaseActivity activity, int requestCode) {

        RequestParams rp = new RequestParams(map);
        // The comment and picture-list calls under /sd/ pass false, as postUserLike does, while
        // getSceneUrl and the album and count calls pass true.
        request("/sd/photo/comment_list", rp, "GET", false, activity, requestCode);
    }

    public void postPhotoComments(Map<String, String> map, BaseActivity activity, int requestCode) {

        RequestParams rp = new RequestParams(map);
        request("/sd/photo/comment_post", rp, "POST", false, activity, requestCode);
    }

    /**
     * Discover comments use /sd/cloud_picture/ rather than /sd/photo/, but the parameters are
     * handled the same way.
     */
    public void postDiscoverComments(Map<String, String> map, BaseActivity activity, int requestCode) {

        RequestParams rp = new RequestParams(map);
        request("/sd/cloud_picture/comment_post", rp, "POST", false, activity, requestCode);
    }

    public void getDiscoverComments(Map<String, String> map, BaseActivity activity, int requestCode) {

        RequestParams rp = new RequestParams(map);
        request("/sd/cloud_picture/comment_list", rp, "GET", false, activity, requestCode);
    }

    public void getPictureList(Map<String, String> map, BaseActivity activity, int requestCode) {

        RequestParams rp = new RequestParams(map);
        request("/sd/cloud_picture/picture_list", rp, "GET", false, activity, requestCode);
    }
}
