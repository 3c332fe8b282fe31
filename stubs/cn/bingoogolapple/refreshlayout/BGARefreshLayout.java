// Stand-in for BGARefreshLayout (cn.bingoogolapple:bga-refreshlayout): only the members this app calls.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container with pull-to-refresh and load-more. Dragging down by 60 dp while the content is at
 * its top starts a refresh; a scroll of the handled RecyclerView that ends with its last item
 * visible when it comes to rest starts loading more (if the view holder enables it). Each lasts until its end call.
 */
public class BGARefreshLayout extends FrameLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Answers true when loading has started, so the layout waits for endLoadingMore. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate delegate;
    private BGARefreshViewHolder holder;
    private View refreshingView;
    private View loadingMoreView;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;
    private final int touchSlop;
    private final int pullDistance;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        removeView(refreshingView);
        removeView(loadingMoreView);
        holder = refreshViewHolder;
        refreshingView = addStatus(holder.statusView(holder.refreshingText), Gravity.TOP, refreshing);
        loadingMoreView = holder.loadingMoreEnabled
                ? addStatus(holder.statusView(holder.loadingMoreText), Gravity.BOTTOM, loadingMore) : null;
    }

    private View addStatus(View view, int gravity, boolean shown) {
        view.setVisibility(shown ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void shouldHandleRecyclerViewLoadingMore(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && showsLastItem(rv)) {
                    beginLoadingMore();
                }
            }
        });
    }

    private static boolean showsLastItem(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == adapter.getItemCount() - 1;
        }
        return !rv.canScrollVertically(1);
    }

    public void beginRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        show(refreshingView, true);
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        refreshing = false;
        show(refreshingView, false);
    }

    private void beginLoadingMore() {
        if (loadingMore || refreshing || loadingMoreView == null || delegate == null) {
            return;
        }
        if (delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            loadingMore = true;
            show(loadingMoreView, true);
        }
    }

    public void endLoadingMore() {
        loadingMore = false;
        show(loadingMoreView, false);
    }

    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshingView && child != loadingMoreView && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
            pulling = true;
        }
        return pulling;
    }

    /**
     * In this stub a pull moves nothing on screen: a refresh starts only when the finger is lifted
     * more than 60 dp below where it went down, and a fixed status line then appears. The real
     * BGARefreshLayout instead moves its header with the finger and changes the header's state
     * while pulling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (ev.getY() - downY > pullDistance && !contentCanScrollUp()) {
                    beginRefreshing();
                }
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return true;
    }
}
