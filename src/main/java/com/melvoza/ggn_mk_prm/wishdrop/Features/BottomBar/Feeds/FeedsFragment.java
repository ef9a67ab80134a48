/*
 * Hosts one feed list, either the user's own feeds or all feeds depending on myFeeds, and acts as
 * the FeedsView for a FeedsPresenter. initViews sets up the RecyclerView and asks the presenter
 * for page one. Each presenter reply calls updateFeedsList with the whole accumulated list; the
 * first reply creates the adapter, and later replies notify only the appended range. Reaching the
 * end raises pagingIndex and fetches the next page, while EventBus WishDropModel events either
 * patch one row or restart from page one.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedsFragment extends BaseFragment<FeedsPresenter> implements FeedsView, InfiniteAdapter.OnLoadMoreListener {
    /**
     * Size of the list at the previous update, used to work out how many rows the latest page
     * added.
     */
    private int currSize = 0;
    private boolean myFeeds;
    /**
     * Public because FeedsAdapter reads it when opening the pager; it starts at 1 and refreshData
     * resets it to 1.
     */
    public int pagingIndex = 1;
    private RecyclerView recyclerList;
    private FeedsAdapter feedAdapter;
    private ProgressBar progressBar;
    private View tvNoData;

    public void setMyFeeds(boolean myFeeds) {
        this.myFeeds = myFeeds;
    }

    public static FeedsFragment getInstance(boolean myFeeds) {
        FeedsFragment feedsFragment = new FeedsFragment();
        feedsFragment.setMyFeeds(myFeeds);
        return feedsFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_view;
    }

    @Override
    protected void onCreateFragmentG() {
        injectPresenter(new FeedsPresenter());
        getPresenter().attachView(this);
        // Guarded because EventBus rejects registering the same subscriber twice, which would
        // happen if this ran again for the same instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        tvNoData = getParentView().findViewById(R.id.tvNoData);
        recyclerList = getParentView().findViewById(R.id.recyclerView);
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        getPresenter().getFeedsList();
    }

    @Override
    public void showLoading() {
        // Looked up on first use and cached for later show and hide calls.
        if (progressBar == null)
            progressBar = getParentView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        if (progressBar == null)
            progressBar = getParentView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    public void noData() {
        tvNoData.setVisibility(View.VISIBLE);

    }

    private void hasData() {
        tvNoData.setVisibility(View.GONE);
    }

    @Override
    public void updateFeedsList(List<WishDropModel> listData) {
        if (feedAdapter == null) {
            feedAdapter = new FeedsAdapter(getActivity(), listData, this);
            feedAdapter.setAllFeeds(!myFeeds);
            feedAdapter.setOnLoadMoreListener(this);
            recyclerList.setAdapter(feedAdapter);
        } else {
            // The list object is the one the adapter already holds, so only the new tail needs
            // announcing: listData.size() - currSize rows starting at currSize.
            feedAdapter.moreDataLoaded(currSize, listData.size() - currSize);
        }
        if (listData.isEmpty()) {
            noData();
        } else {
            // A page adding ten or more rows keeps loading enabled. For example, going from 10 to
            // 20 rows gives 10 > 9 and keeps it on, 10 to 15 turns it off, and an error reply with
            // no new rows also turns it off.
            feedAdapter.setShouldLoadMore((listData.size() - currSize) > 9);
            hasData();
        }
        // Updated last so the next call measures growth from this size.
        currSize = listData.size();
    }

    @Override
    public int getPageNumber() {
        return pagingIndex;
    }

    @Override
    public String getAPIpath() {
        return myFeeds ? "https://api.example/app/wishdrop.php?wishdrop=get_my_feeds"
                : "https://api.example/app/wishdrop.php?wishdrop=get_all_feeds";
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request because the presenter builds the page parameter from
        // getPageNumber.
        pagingIndex++;
        getPresenter().getFeedsList();
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishDropUpdated(WishDropModel wishDropModel) {
        // An event carrying neither a wish id nor a profile acts as a signal to reload the whole
        // feed.
        if (wishDropModel.getWishId() == null && wishDropModel.getUserProfile() == null) {
            refreshData();
        } else {
            getPresenter().updateWishDataInList(wishDropModel);
        }
    }

    @Override
    public void notifyDataUpdated(int position) {
        if (feedAdapter != null)
            feedAdapter.notifyItemChanged(position);
    }

    @Override
    public void refreshData() {
        // Paging and the size baseline are reset before the list is cleared, so the page-one reply
        // is treated as a fresh list.
        pagingIndex = 1;
        currSize = 0;
        getPresenter().clearList();
        if (feedAdapter != null) {
            // Notifying the old adapter after the shared list is cleared empties the visible rows
            // right away.
            feedAdapter.notifyDataSetChanged();
        }
        // Dropping the adapter makes the next updateFeedsList build a new one instead of
        // announcing a range.
        feedAdapter = null;
        getPresenter().getFeedsList();
    }
}
