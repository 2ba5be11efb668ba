/*
 * RecyclerView that calls a load-more listener when a downward scroll nears the end of a long
 * enough list. A flag blocks further calls until the caller reports completion through
 * loadComplete, so each page is requested once. Whether the end is near depends on the layout
 * manager, with separate rules for linear and staggered grid layouts.
 */
package com.dalredex.xincheweishi.common.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class SuperRecycleView extends RecyclerView {
    private OnLoadMoreListener onloadmorelistener;
    private boolean isLoadingMore;

    public SuperRecycleView(Context context) {
        super(context);
        init();
    }

    public SuperRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) count, so scrolling back up never triggers a
                // load.
                if (dy > 0 && !isLoadingMore && onloadmorelistener != null) {
                    if (canLoadMore()) {
                        // The flag is set before the listener runs; if loadComplete is never
                        // called, no further loads happen.
                        isLoadingMore = true;
                        onloadmorelistener.loadMore();
                    }
                }
            }
        });

    }

    /**
     * Throws if no layout manager or adapter is set yet, since the position checks need both.
     */
    private boolean canLoadMore() {
        LayoutManager manager = this.getLayoutManager();
        Adapter adapter = this.getAdapter();
        if (manager == null) {
            throw new RuntimeException("you should call setLayoutManager() first!!");
        }

        if (adapter == null) {
            throw new RuntimeException("you should call setAdapter() first!!");
        }
        boolean result = false;
        // Linear rule: more than 15 items and the last fully visible position at count - 2 or
        // later; with 20 items, position 18 triggers. GridLayoutManager extends
        // LinearLayoutManager and follows the same rule.
        if (manager instanceof LinearLayoutManager) {
            int lastVisibleItemPosition = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
            int allItemCount = manager.getItemCount();
            result = (allItemCount > 15) && lastVisibleItemPosition >= manager.getItemCount() - 2;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            int[] itemPositions = new int[spanCount];

            ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(itemPositions);
            int i;
            // With spanCount 2 and positions [17, 18], i becomes 19; with 20 items, 19 >= 17 and
            // 20 >= 15, so loading starts.
            if (spanCount > 1 && itemPositions[1] != 0) {
                i = itemPositions[spanCount - 1] + 1;
                itemPositions[spanCount - 1] = i;
            } else {
                i = itemPositions[0] + 1;
                itemPositions[0] = i;
            }
            result = (manager.getItemCount() >= 15) && (i >= manager.getItemCount() - 3);
        }
        return result;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onloadmorelistener = listener;
    }


    public interface OnLoadMoreListener {
        public void loadMore();
    }

    /**
     * Re-arms loading; call it after each page arrives or fails.
     */
    public void loadComplete() {
        isLoadingMore = false;
    }
}
