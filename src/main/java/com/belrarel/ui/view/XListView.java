/*
 * Turns vertical drags at the ends of the list into pull gestures: at the top a move grows the
 * header row's height, and at the bottom it grows the footer content's bottom margin, each by the
 * finger distance divided by OFFSET_RATIO. On release, a header taller than its content starts a
 * refresh, and a margin beyond PULL_LOAD_MORE_DELTA starts a load, each reported through
 * IXListViewListener. The caller ends these with stopRefresh and stopLoadMore; until then, further
 * pulls cannot fire the same event again.
 */
package com.belrarel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvanix.aralbum.R;

/**
 * ListView with pull-down refresh (header row xlistview_header) and pull-up load more (footer row
 * xlistview_footer). Header and footer are ListView header/footer rows, so their item id is -1.
 */
public class XListView extends ListView {

	/** Told when the user pulls down to refresh or up (or taps the footer) to load more. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Shared by header and footer: normal, ready to fire on release, and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Example: a 90 px finger move changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 拉动距离与显示高度之比
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉多少触发加载更多

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent then seeds it from the first event, so
	 * that event's delta is 0.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Remembered so setHeaderState can skip repeating the same state and its arrow animation.
	 */
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the release that starts a refresh until stopRefresh; while it is set, the header
	 * holds at its content's height.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The list measures a row of height 0 as unbounded, so the header's height is set on the
		// layout inside a row that wraps it.
		LinearLayout headerRow = new LinearLayout(context);
		// Inflating against headerRow gives the header LinearLayout params, so setHeaderHeight has
		// params to change.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, headerRow, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		headerRow.addView(mHeaderView);
		setHeaderHeight(0);
		addHeaderView(headerRow);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		addFooterView();
		super.setAdapter(adapter);
	}

	/** Adds the load-more footer row once (setAdapter adds it too). */
	public void addFooterView() {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any unfinished load flag, so the next pull or tap can fire
			// onLoadMore again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		// The flag is cleared before resetHeaderHeight, which then collapses the header to 0
		// instead of holding it at its content height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights clamp to 0: at 10 px, a move of -25 leaves 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.clearAnimation();
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			float degrees = state == STATE_READY ? 180f : 0f;
			// READY turns the arrow from 0 to 180 degrees and NORMAL turns it from 180 back to 0;
			// fillAfter keeps the end angle.
			RotateAnimation rotate = new RotateAnimation(180f - degrees, degrees,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(180);
			rotate.setFillAfter(true);
			mHeaderArrow.startAnimation(rotate);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getFooterBottomMargin() {
		// The cast requires the footer content's parent in xlistview_footer to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Example: with content 60 px tall, a header of 61 px is READY and one of 60 px is
			// NORMAL.
			setHeaderState(getHeaderHeight() > mHeaderContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		if (height == 0 || (mPullRefreshing && height <= mHeaderContent.getHeight())) {
			return;
		}
		// While refreshing, the header snaps to its content height, say from 120 to 60 px;
		// otherwise it drops to 0 without animation.
		int finalHeight = mPullRefreshing ? mHeaderContent.getHeight() : 0;
		if (!mPullRefreshing) {
			setHeaderState(STATE_NORMAL);
		}
		setHeaderHeight(finalHeight);
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The state uses the unclamped sum: a margin of 40 plus a 15 px pull gives 55, above
			// 50, so READY.
			setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		setFooterBottomMargin(0);
	}

	private void startLoadMore() {
		// Guarding on mPullLoading makes repeated pulls or footer taps call onLoadMore only once
		// per load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is changed only at the top and while pulling down or already stretched,
			// so a drag back up can retract it.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Negated so that an upward drag grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Every action other than DOWN and MOVE, including UP and CANCEL, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > mHeaderContent.getHeight()) {
					// Setting the flag before resetHeaderHeight makes the header settle at its
					// content height rather than 0.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// getCount includes the header and footer rows, so this tests whether the footer row
			// is visible.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event still goes to ListView, so ordinary scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
