/*
 * Shows every cloud picture in a three-column grid and opens a detail screen for the one tapped.
 * onCreate builds the grid in code and asks for the first page with sinceid 0. Each matching reply
 * reaches refresh, which appends the page to the shared pictures list, redraws and requests the
 * next page after the last id, so pages load one after another until an empty page ends the chain.
 * The inner ImageAdapter and the click handler both index that same list.
 */
package com.belrarel.ui.drug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像识别界面：可扫描识别的云端图片，点击查看图片详情
 */
public class DrugImageListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final int PICTURE_LIST_REQUEST_CODE = 1;

	private GridView gridView;
	private ImageAdapter adapter;
	private ArrayList<DiscoverSimpleVO> pictures = new ArrayList<DiscoverSimpleVO>();
	private DisplayImageOptions options;
	private MainAPI api = new MainAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory; images are
		// cached in memory and on disk and turned by their EXIF orientation.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		gridView = new GridView(this);
		gridView.setNumColumns(3);
		// The spacing is 4 dp converted to pixels and truncated: a density of 1.5 gives 6 px.
		int spacing = (int) (4 * getDisplayDensity());
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(spacing);
		gridView.setPadding(spacing, spacing, spacing, spacing);
		setContentView(gridView);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		requestPictures("0");
	}

	// 按sinceid分页获取全部云端图片
	void requestPictures(String sinceid) {
		Map<String, String> input = new HashMap<String, String>();
		input.put("sinceid", sinceid);
		api.getPictureList(input, this, PICTURE_LIST_REQUEST_CODE);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// Replies with another request code, or with a missing or blank body, are ignored.
		if ((Integer) param[0] != PICTURE_LIST_REQUEST_CODE || param.length < 2
				|| !(param[1] instanceof String) || ((String) param[1]).trim().equals("")) {
			return;
		}
		try {
			JSONObject object = new JSONObject((String) param[1]);
			// Only a status of 0 together with a data array counts as a page.
			if (object.getInt("status") != 0 || !object.has("data")) {
				return;
			}
			JSONArray data = object.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				DiscoverSimpleVO vo = new DiscoverSimpleVO();
				// getString throws when id is missing, which jumps to the catch and stops the
				// paging; url and title fall back to empty strings through optString.
				vo.setId(obj.getString("id"));
				vo.setImgUrl(obj.optString("url"));
				vo.setTitle(obj.optString("title"));
				pictures.add(vo);
			}
			adapter.notifyDataSetChanged();
			// Example: if the page's last id is 57, the next request sends sinceid 57; an empty
			// page sends no further request.
			if (data.length() > 0) {
				requestPictures(pictures.get(pictures.size() - 1).getId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DiscoverDetailActivity.class);
		// position maps straight into pictures because the grid has no header rows.
		intent.putExtra("discover_id", pictures.get(position).getId());
		startActivity(intent);
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(DrugImageListActivity.this).inflate(
						R.layout.item_grid_image, parent, false);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(pictures.get(position).getImgUrl(),
					imageView, options);
			return view;
		}
	}
}
