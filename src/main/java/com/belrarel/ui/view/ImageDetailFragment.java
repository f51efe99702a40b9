/*
 * Fragment showing one local image with a loading view on top of it. newInstance stores the path
 * in the arguments bundle under the key url, and onCreate reads it back. onCreateView finds the
 * image and loading views, and onActivityCreated starts the load, which relies on onCreateView
 * having run first. The loading view is hidden when the load completes or fails.
 */
package com.belrarel.ui.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvanix.aralbum.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of a picture pager: shows the image file at the given path, with a spinner until it
 * is loaded.
 */
public class ImageDetailFragment extends Fragment {
	private String mImagePath;
	private ImageView mImageView;
	private View mLoading;

	public static ImageDetailFragment newInstance(String imagePath) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		// Passing the path through the arguments rather than a field lets the framework restore it
		// when it recreates the fragment.
		args.putString("url", imagePath);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mLoading = v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The path is a plain file path; the image loader wants a file:// URI.
		ImageLoader.getInstance().displayImage("file://" + mImagePath, mImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mLoading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mLoading.setVisibility(View.GONE);
					}
				});
	}
}
