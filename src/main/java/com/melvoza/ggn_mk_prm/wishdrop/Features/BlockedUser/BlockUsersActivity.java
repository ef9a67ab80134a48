/*
 * Screen listing the user's blocked users, with infinite scrolling. onCreateActivityG injects a
 * presenter and attaches this view, and initViews sets up the toolbar, empty text and list before
 * requesting page 1. The first updateBlockList builds the adapter around the presenter's list;
 * later calls tell it how many rows were appended since currSize. onLoadMore advances pagingIndex
 * and asks for another page, which the presenter reads back through getPageNumber.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

public class BlockUsersActivity extends BaseActivity<BlockUserPresenter> implements BlockUserView, InfiniteAdapter.OnLoadMoreListener {
    private TextView tvNoData;
    /**
     * Size of the shared list after the last update, used as the start position of newly appended
     * rows.
     */
    int currSize = 0;
    private RecyclerView recyclerView;
    private BlockListAdapter blockListAdapter;
    /**
     * One-based page number sent to the server; it is only ever increased.
     */
    int pagingIndex = 1;
    private ProgressBar progressBar;

    public static void start(Context context) {
        Intent starter = new Intent(context, BlockUsersActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_blocked_user;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new BlockUserPresenter());
        // Attaching the view matters because getBlockedList calls getView as soon as it starts.
        getPresenter().attachView(this);
    }

    @Override
    public String getPageNumber() {

        return String.valueOf(pagingIndex);
    }

    @Override
    public void initViews() {
        setupToolbar("Blocked Users");
        tvNoData = findViewById(R.id.tvNoData);
        tvNoData.setText("No Blocked Users");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityG()));
        getPresenter().getBlockedList();
    }

    @Override
    public void showLoading() {
        // The progress bar is looked up on first use, because initViews does not fetch it.
        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    @Override
    public void noData() {
        tvNoData.setVisibility(View.VISIBLE);
    }

    private void hasData() {
        tvNoData.setVisibility(View.GONE);
    }

    @Override
    public void updateBlockList(List<ProfileModel> list) {
        // The first result builds the adapter around the list reference; later results only
        // notify, for example currSize 10 and a list of 20 give moreDataLoaded(10, 10).
        if (blockListAdapter == null) {
            blockListAdapter = new BlockListAdapter(getActivityG(), list, recyclerView, tvNoData);
            blockListAdapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(blockListAdapter);
        } else {
            blockListAdapter.moreDataLoaded(currSize, list.size() - currSize);
        }
        if (list.isEmpty()) {
            noData();
        } else {
            // Another page is requested only if this update added at least ten rows: 20 after 10
            // gives 10 > 9, which is true, while 15 after 10 gives 5, which is false.
            blockListAdapter.setShouldLoadMore(list.size() - currSize > 9 ? true : false);
            hasData();
        }
        // Recorded after notifying, so the next update counts only rows added after this one.
        currSize = list.size();
    }

    @Override
    public Context getActivityG() {
        return this;
    }

    @Override
    public void onLoadMore() {
        // Unblocking shrinks the shared list, so the next page is counted from its size now.
        currSize = blockListAdapter.getCount();
        pagingIndex++;
        getPresenter().getBlockedList();
    }
}
