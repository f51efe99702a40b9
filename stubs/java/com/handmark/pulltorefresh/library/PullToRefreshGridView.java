package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for the app's copy of the pull-to-refresh grid, with its head view: an optional
 * view above the GridView (not an adapter row: item clicks give the adapter's positions and
 * ids) whose clicks go to a {@link HeadViewListener}. Grid attributes in the layout XML
 * (numColumns, spacings, stretchMode, selector...) apply to the inner GridView; id,
 * visibility, background and padding stay with this view.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    /** Told of a click on the head view. */
    public interface HeadViewListener {
        void onHeadViewClick(View view);
    }

    private View headView;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context, attrs);
        grid.setId(View.NO_ID);
        grid.setVisibility(View.VISIBLE);
        grid.setBackground(null);
        grid.setPadding(0, 0, 0, 0);
        return grid;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Puts view above the grid (replacing an earlier head view); its clicks go to listener. */
    public void addHeadView(final HeadViewListener listener, View view) {
        if (headView != null) {
            removeView(headView);
        }
        headView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadViewClick(v);
                }
            }
        });
        addView(view, indexOfChild(getRefreshableView()));
    }

    /** The head view, or null. */
    public View getHeadView() {
        return headView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        if (grid.getCount() == 0) {
            return true;
        }
        if (grid.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = grid.getChildAt(0);
        return first == null || first.getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        int count = grid.getCount();
        if (count == 0) {
            return true;
        }
        if (grid.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return last == null || last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
