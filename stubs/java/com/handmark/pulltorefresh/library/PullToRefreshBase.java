package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pull-to-refresh library's base view: a vertical LinearLayout holding a top
 * indicator, the refreshable view T and a bottom indicator. Both directions are always on
 * (the library's XML attributes are not read).
 * <p>
 * Gesture: dragging down while T shows its top, or up while it shows its bottom, shows the pull
 * label; past {@link #PULL_DISTANCE_DP} the release label; letting go there starts the refresh.
 * {@link #pullDown()} and {@link #pullUp()} do what such a pull does (for tests, too). The
 * indicator shows the refreshing label until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told of a pull from the top (refresh) or from the bottom (more). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far a pull goes before letting go refreshes. */
    public static final int PULL_DISTANCE_DP = 64;

    private final T refreshableView;
    private final Indicator header;
    private final Indicator footer;
    private final float pullDistance;
    private OnRefreshListener2<T> listener;
    private Indicator refreshing;
    private Indicator pulling;
    private float anchorY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        header = new Indicator(context, "下拉刷新", "松开立即刷新", "正在刷新");
        footer = new Indicator(context, "上拉加载更多", "松开立即加载", "正在加载");
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that scrolls and refreshes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T shows its first row entirely, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether T shows its last row entirely, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing != null;
    }

    /** Starts a refresh from the top; false when one runs already or no listener is set. */
    public boolean pullDown() {
        return start(header);
    }

    /** Starts a refresh from the bottom; false when one runs already or no listener is set. */
    public boolean pullUp() {
        return start(footer);
    }

    /** Ends the running refresh and hides its indicator. */
    public void onRefreshComplete() {
        if (refreshing != null) {
            refreshing.hide();
            refreshing = null;
        }
    }

    /** The labels of both indicators. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the top indicator, the bottom one, or both. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        List<Indicator> targets = new ArrayList<Indicator>();
        if (includeStart) {
            targets.add(header);
        }
        if (includeEnd) {
            targets.add(footer);
        }
        return new Proxy(targets);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            anchorY = ev.getY();
            setPulling(null, false);
            break;
        case MotionEvent.ACTION_MOVE:
            if (refreshing == null && listener != null) {
                trackPull(ev.getY());
            }
            break;
        case MotionEvent.ACTION_UP: {
            Indicator released = pulling;
            boolean far = released != null && released.state == Indicator.RELEASE;
            setPulling(null, false);
            if (far) {
                start(released);
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            setPulling(null, false);
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackPull(float y) {
        float dy = y - anchorY;
        if (dy > 0 && isReadyForPullStart()) {
            setPulling(header, dy >= pullDistance);
        } else if (dy < 0 && isReadyForPullEnd()) {
            setPulling(footer, -dy >= pullDistance);
        } else {
            anchorY = y;
            setPulling(null, false);
        }
    }

    private void setPulling(Indicator indicator, boolean release) {
        if (pulling != null && pulling != indicator) {
            pulling.hide();
        }
        pulling = indicator;
        if (indicator != null) {
            indicator.show(release ? Indicator.RELEASE : Indicator.PULL);
        }
    }

    private boolean start(Indicator indicator) {
        if (refreshing != null || listener == null) {
            return false;
        }
        setPulling(null, false);
        refreshing = indicator;
        indicator.show(Indicator.REFRESHING);
        if (indicator == header) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
        return true;
    }

    /** A one-line indicator at the top or bottom; hidden when idle. */
    private static final class Indicator extends TextView {
        static final int HIDDEN = 0;
        static final int PULL = 1;
        static final int RELEASE = 2;
        static final int REFRESHING = 3;

        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;
        CharSequence lastUpdatedLabel;
        int state = HIDDEN;

        Indicator(Context context, CharSequence pull, CharSequence release, CharSequence refresh) {
            super(context);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refresh;
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(Color.GRAY);
            setVisibility(GONE);
        }

        void show(int newState) {
            state = newState;
            render();
        }

        void hide() {
            show(HIDDEN);
        }

        void render() {
            if (state == HIDDEN) {
                setVisibility(GONE);
                return;
            }
            CharSequence label = state == PULL ? pullLabel
                    : state == RELEASE ? releaseLabel : refreshingLabel;
            if (state == REFRESHING && !TextUtils.isEmpty(lastUpdatedLabel)) {
                label = label + "\n" + lastUpdatedLabel;
            }
            setText(label);
            setVisibility(VISIBLE);
        }
    }

    /** Sets a label on each of its indicators. */
    private static final class Proxy implements ILoadingLayout {
        private final List<Indicator> targets;

        Proxy(List<Indicator> targets) {
            this.targets = targets;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (Indicator i : targets) {
                i.lastUpdatedLabel = label;
                i.render();
            }
        }

        @Override
        public void setPullLabel(CharSequence label) {
            for (Indicator i : targets) {
                i.pullLabel = label;
                i.render();
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            for (Indicator i : targets) {
                i.refreshingLabel = label;
                i.render();
            }
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            for (Indicator i : targets) {
                i.releaseLabel = label;
                i.render();
            }
        }
    }
}
