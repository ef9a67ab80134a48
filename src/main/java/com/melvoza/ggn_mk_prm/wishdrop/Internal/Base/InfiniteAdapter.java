/*
 * Base adapter for RecyclerViews that append pages. It adds one extra row after the subclass's
 * rows, turns the binding of that row into a single load-more request, and tracks through its own
 * observer how many rows the RecyclerView has been told about. Subclasses supply the row count,
 * view types and holders. The caller answers each request with moreDataLoaded for new rows, and
 * with setShouldLoadMore(false) once no pages remain.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * A list that loads page after page. While shouldLoadMore is true a loading row (from
 * getLoadingViewHolder) follows the getCount() data rows; when that row is bound, the
 * OnLoadMoreListener is called once, and not again until moreDataLoaded or setShouldLoadMore
 * reports the answer. Subclasses call super.onBindViewHolder first and skip the loading row.
 * <p>
 * Callers grow the shared data list before they announce it, and some announce the end of paging
 * (setShouldLoadMore(false)) before the new rows (moreDataLoaded). So the loading row's position is
 * taken from the item count the RecyclerView has been told about, which this adapter follows
 * through its own notifications, not from getCount().
 */
public abstract class InfiniteAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the loading row; subclasses use their own types through getViewType.
     */
    protected static final int VIEW_TYPE_LOADING = -1;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Starts false, so a new adapter has no loading row until setShouldLoadMore(true).
     */
    private boolean shouldLoadMore = false;
    /**
     * True from the call to onLoadMore until the caller answers, so binding the loading row again
     * while scrolling asks for nothing more.
     */
    private boolean loadingMore = false;
    /**
     * Rows (loading row included) the RecyclerView knows of once it handles the notifications sent.
     */
    private int notifiedItemCount;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public InfiniteAdapter() {
        // Registered in the constructor, so every notification this adapter sends, from any
        // method, updates the count; changes and moves add or remove nothing and are not tracked.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full refresh resynchronises with the real count.
                notifiedItemCount = getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifiedItemCount += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifiedItemCount -= itemCount;
            }
        });
    }

    public abstract RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent);

    public abstract int getCount();

    public abstract int getViewType(int position);

    public abstract VH onCreateView(ViewGroup parent, int viewType);

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Adds or removes the loading row, and allows the next load-more call.
     */
    public void setShouldLoadMore(boolean shouldLoadMore) {
        // Reset even when the flag does not change, so an answer of "still more" arms the next
        // request.
        loadingMore = false;
        if (this.shouldLoadMore == shouldLoadMore)
            return;
        this.shouldLoadMore = shouldLoadMore;
        // Example: with 10 rows announced, true inserts at 10 and the count becomes 11; with 11
        // announced, false removes position 10 even if getCount already reads 15, because those 5
        // rows are not yet announced.
        if (shouldLoadMore)
            notifyItemInserted(notifiedItemCount);
        else
            notifyItemRemoved(notifiedItemCount - 1);
    }

    /**
     * Announces count rows added at start (before the loading row), and allows the next
     * load-more call.
     */
    public void moreDataLoaded(int start, int count) {
        loadingMore = false;
        // start should be the old data count so the rows land before the loading row: with 10 rows
        // plus loading row, moreDataLoaded(10, 5) moves the loading row to position 15.
        notifyItemRangeInserted(start, count);
    }

    private boolean isLoadingRow(int position) {
        // The loading row is the position just past the data rows; with getCount 10 it is position
        // 10.
        return shouldLoadMore && position == getCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // setAdapter makes the RecyclerView read the whole list again.
        notifiedItemCount = getItemCount();
    }

    @Override
    public int getItemCount() {
        return getCount() + (shouldLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Subclass view types must differ from -1, or their rows would be given the loading
        // holder.
        return isLoadingRow(position) ? VIEW_TYPE_LOADING : getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_LOADING ? getLoadingViewHolder(parent) : onCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isLoadingRow(position))
            return;
        // In a staggered grid the loading row spans all columns.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        // An emptied list (a refresh in progress) loads its first page itself, not "more".
        if (!loadingMore && getCount() > 0 && onLoadMoreListener != null) {
            // Set before the listener runs, so a bind that happens during onLoadMore finds it set
            // and sends no second request.
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
