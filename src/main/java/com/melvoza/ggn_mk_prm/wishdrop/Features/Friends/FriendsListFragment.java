/*
 * Lists one user's friends page by page. initViews asks the presenter for page 1, and the
 * presenter appends each page to its own list and hands the whole list to updateFriendsList.
 * updateFriendsList builds the adapter once and afterwards only announces the new rows. onLoadMore
 * advances pagingIndex, which the presenter reads back through getPageNumber. A ProfileModel event
 * on the EventBus resets both counters and reloads; the fragment stays registered from
 * onCreateFragmentG until onDestroy.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Users.UserSearchAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Friends of one user, in pages of 10. The rows are the user search rows: a tick for a friend,
 * "Request Received" for a request to me, and a tap opens that profile (not my own).
 */
public class FriendsListFragment extends BaseFragment<FriendsListPresenter>
        implements FriendsListView, InfiniteAdapter.OnLoadMoreListener {

    /**
     * currSize is how many rows the adapter has been told about; pagingIndex is the page the
     * presenter fetches next, starting at 1.
     */
    int currSize = 0, pagingIndex = 1;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private UserSearchAdapter adapter;
    private View tvNoData;

    public static Fragment getInstance(String userId) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_view;
    }

    @Override
    protected void onCreateFragmentG() {
        injectPresenter(new FriendsListPresenter());
        getPresenter().attachView(this);
        // Guarded because registering a subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initViews() {
        tvNoData = getParentView().findViewById(R.id.tvNoData);
        recyclerView = getParentView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getPresenter().getFriendsList();
    }

    @Override
    public void showLoading() {
        // The bar is not looked up in initViews, so the first show or hide call finds it.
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

    private void noData() {
        tvNoData.setVisibility(View.VISIBLE);
    }

    private void hasData() {
        tvNoData.setVisibility(View.GONE);
    }

    @Override
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }

    @Override
    public String getUserId() {
        return getArguments().getString("user_id");
    }

    @Override
    public void updateFriendsList(List<ProfileModel> list) {
        if (adapter == null) {
            adapter = new UserSearchAdapter(getActivity(), list);
            adapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            // The presenter hands back the same growing list, so the new rows run from currSize to
            // the end. With 10 shown and 17 now, 7 rows starting at position 10 are announced.
            adapter.moreDataLoaded(currSize, list.size() - currSize);
        }

        // An empty list only shows tvNoData and leaves shouldLoadMore as it was.
        if (list.isEmpty()) {
            noData();
        } else {
            // Ten or more new rows means another page may follow. For example, 20 rows after 10
            // gives 10 and keeps loading, while 14 after 10 gives 4 and stops.
            adapter.setShouldLoadMore(list.size() - currSize > 9);
            hasData();
        }
        currSize = list.size();
    }

    @Override
    public void onLoadMore() {
        pagingIndex++;
        getPresenter().getFriendsList();
    }

    /**
     * A friend action on a profile posts that profile: reload from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdated(ProfileModel profileModel) {
        currSize = 0;
        pagingIndex = 1;
        // The adapter holds this same list, so clearing it before notifying empties the rows at
        // once.
        getPresenter().clearList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getPresenter().getFriendsList();
    }

    @Override
    public void onDestroy() {
        try {
            // A failure here is only logged, so super.onDestroy still runs.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
