/*
 * Shows paged user search results. A SearchBus event carries the query, the presenter fetches page
 * after page, and each reply reaches updateUsersList with the whole accumulated list. currSize
 * remembers how many rows the adapter already shows, and pagingIndex is the page the presenter
 * reads through getPageNumber. A new search resets both and clears the presenter's list, which is
 * the same list object the adapter holds.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Users;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.SearchBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersSearchFragment extends BaseFragment<UsersSearchPresenter>
        implements UsersSearchView, InfiniteAdapter.OnLoadMoreListener {

    /**
     * currSize is the list size after the last update. pagingIndex starts at 1, and page 1 is what
     * makes the presenter clear its list and show the progress bar.
     */
    int currSize = 0, pagingIndex = 1;
    private ProgressBar progressBar;
    private RecyclerView recyclerList;
    private UserSearchAdapter userSearchAdapter;
    private String searchQuery = "";
    private View tvNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_view;
    }

    @Override
    protected void onCreateFragmentG() {
        injectPresenter(new UsersSearchPresenter());
        getPresenter().attachView(this);
        // Guarded so the fragment is never registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initViews() {
        tvNoData = getParentView().findViewById(R.id.tvNoData);
        recyclerList = getParentView().findViewById(R.id.recyclerView);
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void showLoading() {
        // Found on first use and cached for later show and hide calls.
        if (progressBar == null) {
            progressBar = getParentView().findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        if (progressBar == null) {
            progressBar = getParentView().findViewById(R.id.progress_bar);
        }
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
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }

    /**
     * The presenter always passes its full accumulated list, so the difference from currSize is
     * the number of rows just appended. More than 9 new rows means a full page of 10, so more may
     * exist. For example, currSize 10 and a list of 20 gives 10 new rows and keeps loading on; a
     * list of 16 gives 6 and stops it.
     */
    @Override
    public void updateUsersList(List<ProfileModel> listData) {

        if (userSearchAdapter == null) {
            // The first reply builds the adapter over this same list object, so the presenter's
            // later appends are visible without copying.
            userSearchAdapter = new UserSearchAdapter(getActivity(), listData);
            userSearchAdapter.setOnLoadMoreListener(this);
            recyclerList.setAdapter(userSearchAdapter);
            userSearchAdapter.setShouldLoadMore(listData.size() - currSize > 9);

        } else {
            try {
                // Tells the adapter that rows from currSize onward are new. After a search reset
                // currSize is 0, so all rows count as new.
                userSearchAdapter.moreDataLoaded(currSize, listData.size() - currSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // An empty list shows the no-data view, and the paging flag keeps whatever value it last
        // had.
        if (listData.isEmpty()) {
            noData();

        } else {
            userSearchAdapter.setShouldLoadMore(listData.size() - currSize > 9);
            hasData();
        }

        // Recorded last, so the next reply's difference counts only the rows that reply added.
        currSize = listData.size();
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
    public void onSearchSubmitted(SearchBus searchEvent) {
        // An empty query reruns the last non-empty one. If there has never been one, nothing
        // happens.
        if (!searchEvent.getSearchQuery().isEmpty()) {
            searchQuery = searchEvent.getSearchQuery();
        } else if (searchQuery.isEmpty()) {
            return;

        }

        /*Resetting paging and clearing the data list*/
        currSize = 0;
        pagingIndex = 1;
        // Clearing the presenter's list also empties the adapter's list, since they are the same
        // object. The adapter is therefore notified right away to keep its count in step.
        getPresenter().clearList();
        if (userSearchAdapter != null)
            userSearchAdapter.notifyDataSetChanged();

        getPresenter().getUsersList(searchQuery);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before fetching, because the presenter reads it back through
        // getPageNumber.
        pagingIndex++;
        getPresenter().getUsersList(searchQuery);
    }
}
