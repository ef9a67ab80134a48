/*
 * Shows a friend's wishes or drops in a two-column staggered grid that loads page by page. The
 * presenter fetches pages and calls updateWishesList with the whole list so far. currSize
 * remembers how many rows the adapter already knows, so only the new tail is announced. The
 * adapter's load-more callback raises pagingIndex before asking for the next page. EventBus events
 * for changed wishes, profiles and comment counts are passed to the presenter or applied to its
 * list, and updateOnProgress holds back the wish and profile events during a full reload.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WishDropListFragment extends BaseFragment<WishDropListPresenter> implements WishDropListView {

    private boolean isDrop;
    private ProgressBar progressBar;


    private RecyclerView recyclerView;
    private WishDropListAdapter wishDropListAdapter;
    private boolean updateOnProgress = false;
    private View tvNoData;
    private String friendId;

    public static WishDropListFragment getInstanceWish(String friendId) {
        WishDropListFragment wishDropListFragment = new WishDropListFragment();
        // Arguments must be set first: setIsDrop and setFriendId write into them, and getArguments
        // would return null otherwise.
        wishDropListFragment.setArguments(new Bundle());
        wishDropListFragment.setIsDrop(false);
        wishDropListFragment.setFriendId(friendId);
        return wishDropListFragment;
    }

    public static WishDropListFragment getInstanceDrop(String friendId) {
        WishDropListFragment wishDropListFragment = new WishDropListFragment();
        wishDropListFragment.setArguments(new Bundle());
        wishDropListFragment.setIsDrop(true);
        wishDropListFragment.setFriendId(friendId);
        return wishDropListFragment;
    }

    private void setFriendId(String friendId) {
        this.friendId = friendId;
        getArguments().putString("friendId", friendId);
    }

    private void setIsDrop(boolean isDrop) {
        this.isDrop = isDrop;
        getArguments().putBoolean("isDrop", isDrop);
    }

    /**
     * Number of rows already announced to the adapter; the next update notifies from this index.
     */
    int currSize = 0;
    /**
     * The page to ask for next. It starts at 1 and is read both by the adapter and by
     * getPageNumber.
     */
    public int pagingIndex = 1;
    private InfiniteAdapter.OnLoadMoreListener mLoadMoreListener=new InfiniteAdapter.OnLoadMoreListener(){

        @Override
        public void onLoadMore() {
            // Raised before loading so that getPageNumber returns the next page, e.g. 1 then 2.
            pagingIndex++;
            getPresenter().loadWishDropList();
        }
    };

    @Override
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }
    @Override
    public void onDestroy() {
        try {
            // Registration happens in onCreateFragmentG; a failure to unregister is only printed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_view;
    }

    @Override
    protected void onCreateFragmentG() {
        updateOnProgress = false;
        // Read back from the arguments, which the system keeps when it recreates this fragment.
        friendId = getArguments().getString("friendId");
        isDrop = getArguments().getBoolean("isDrop");
        injectPresenter(new WishDropListPresenter());
        getPresenter().attachView(this);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initViews() {
        tvNoData = getParentView().findViewById(R.id.tvNoData);
        recyclerView = getParentView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // The first page is requested only once the views exist, because updateWishesList needs
        // recyclerView.
        getPresenter().loadWishDropList();
    }

    @Override
    public void showLoading() {
        // The progress bar is looked up once and kept, because either showLoading or hideLoading
        // can be the first to need it.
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

    List<WishDropModel> list = new ArrayList<>();

    @Override
    public void updateWishesList(List<WishDropModel> list) {
        try {
            // The list passed in holds every page so far, not just the newest one.
            this.list = list;
            updateOnProgress = false;
            // The first result creates and attaches the adapter. After that only the rows past
            // currSize are announced, e.g. currSize 10 and 20 rows gives moreDataLoaded(10, 10).
            if (wishDropListAdapter == null) {
                wishDropListAdapter = new WishDropListAdapter(getActivity(), list, this);
                wishDropListAdapter.setIsDrop(isDrop);
                wishDropListAdapter.setOnLoadMoreListener(mLoadMoreListener);
                recyclerView.setAdapter(wishDropListAdapter);
            } else {
                wishDropListAdapter.moreDataLoaded(currSize, list.size() - currSize);
            }
            // An empty list shows the no-data view and leaves currSize and the load-more setting
            // untouched.
            if (list.isEmpty()) {
                noData();
            } else {
                // More paging is allowed only when this update brought at least 10 new rows: 10
                // new rows enable it, 9 stop it.
                wishDropListAdapter.setShouldLoadMore(list.size()-currSize>9);
                currSize = list.size();
                hasData();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayError(String message) {
        updateOnProgress = false;
        super.displayError(message);
    }

    @Override
    public WishDropListAdapter getWishAdapter() {
        // Also clears updateOnProgress, so a comment-count event during a reload lets wish and
        // profile events through again.
        updateOnProgress = false;
        return wishDropListAdapter;
    }

    @Override
    public void resetOneItem(String wish_id) {
        try {
            // Every matching row is bumped, not just the first, and the loop works on this
            // fragment's own list reference.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getWishId().equals(wish_id)) {
                    // The count is stored as text, so 4 becomes 5. A non-numeric count throws
                    // NumberFormatException, which the catch below only prints.
                    list.get(i).setTotalComments(String.valueOf(Integer.parseInt(list.get(i).getTotalComments()) + 1));
                    if (wishDropListAdapter != null)
                        wishDropListAdapter.notifyItemChanged(i);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetListData() {
        // Reset before reloading, so the next update notifies from row 0 and asks for page 1. Wish and
        // profile events are dropped until the reload is shown.
        updateOnProgress = true;
        pagingIndex =1;
        currSize = 0;
        try {
            // The adapter is notified after clearing, so the grid drops its rows before the reload
            // arrives.
            getPresenter().clearList();
            if (wishDropListAdapter != null)
                wishDropListAdapter.notifyDataSetChanged();
        }catch (Exception | Error e){
            e.printStackTrace();
        }
        getPresenter().loadWishDropList();
    }

    @Override
    public String getFriendId() {
        return friendId;
    }

    @Override
    public boolean isDrop() {
        return isDrop;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishUpdated(WishDropModel wishDropModel) {

        // While a reload started by resetListData is in progress, wish and profile events are
        // dropped until updateWishesList, displayError or getWishAdapter clears the flag.
        if (!updateOnProgress) {

            getPresenter().wishUpdated(wishDropModel);
            // A wish inserted at the top is announced already, so the next page is added after it.
            currSize = getPresenter().getListData().size();
            // When the wish-list badge is set, it is reset and all of this app's notifications are
            // cleared one second later.
            if (BadgeHelper.WISH_LIST_BADGE.getCountG(getActivityG()) != 0) {
                try {
                    // Taken now: the fragment may be gone from its screen when this runs.
                    final Context context = getActivityG();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notifManager.cancelAll();
                        }
                    }, 1000);

                    BadgeHelper.WISH_LIST_BADGE.resetCountG(getActivityG());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdated(ProfileModel profileModel) {

        if (!updateOnProgress) {
            getPresenter().profileUpdated(profileModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCountUpdated(CommentBus commentBus) {
        // Unlike resetOneItem, this copies the count from the event and stops at the first
        // matching wish, and it works on the presenter's listData.
        if (getPresenter() != null) {
            for (int i = 0; i < getPresenter().listData.size(); i++) {
                if (getPresenter().listData.get(i).getWishId().equals(commentBus.getmWishDropModel().getWishId())) {
                    getPresenter().listData.get(i).setTotalComments(commentBus.getmWishDropModel().getTotalComments());
                    getWishAdapter().notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
