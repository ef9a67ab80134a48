/*
 * Shows the paged list of recent chats, giving RecentChatPresenter the page number and getting the
 * accumulated list back through updateRecentChatList. Creating the fragment makes the presenter
 * and registers it with EventBus, and detaching unregisters it; initViews then sets up the
 * RecyclerView and requests page 1. Reaching the end of the list raises pagingIndex and loads the
 * next page. Any MsgDataModel event resets paging to 1, drops the adapter and reloads from the
 * start, and also clears the message notification and the chat badge.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.MsgDataModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.NotificationFlag;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentChatFragment extends BaseFragment<RecentChatPresenter> implements RecentChatView, InfiniteAdapter.OnLoadMoreListener {
    private RecyclerView recyclerView;
    private RecentChatAdapter recentChatAdapter;
    private ProgressBar progressBar;
    private View tvNoData;

    public RecentChatFragment() {
        // Required empty public constructor
    }

    public static Fragment getInstance() {
        return new RecentChatFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_view;
    }

    @Override
    public void onDetach() {
        try {
            // An exception from unregistering is printed so detaching still completes.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();

    }

    @Override
    protected void onCreateFragmentG() {
        injectPresenter(new RecentChatPresenter());
        getPresenter().attachView(this);
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // create from throwing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Item count after the previous update; the difference from the new size is how many rows the
     * latest page added.
     */
    int currSize = 0;
    /**
     * Page the presenter requests next; 1 means a fresh load that clears the list first.
     */
    int pagingIndex = 1;

    @Override
    public int getPageNumber() {
        return pagingIndex;
    }

    @Override
    public void initViews() {

        tvNoData = getParentView().findViewById(R.id.tvNoData);

        recyclerView = getParentView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getPresenter().loadRecentChatList();
    }


    public void showLoading() {
        // The progress bar is looked up on first show or hide and then reused.
        if (progressBar == null)
            progressBar = getParentView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }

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
    public void updateRecentChatList(List<RecentChatModel> list) {

        // The first result creates the adapter around the presenter's list object; later results
        // reuse it and only announce the appended range, e.g. currSize 10 and a new size of 18
        // gives moreDataLoaded(10, 8).
        if (recentChatAdapter == null) {
            recentChatAdapter = new RecentChatAdapter(getActivity(), list);
            recentChatAdapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(recentChatAdapter);
        } else {
            recentChatAdapter.moreDataLoaded(currSize, list.size() - currSize);
        }

        if (list.isEmpty()) {
            noData();
        } else {
            // More pages are requested only when the latest page added at least ten rows: growth
            // from 10 to 18 stops paging, from 10 to 20 keeps it on.
            recentChatAdapter.setShouldLoadMore(list.size() - currSize > 9);
            hasData();
        }

        // Stored after the checks so the next update measures its growth from this size.
        currSize = list.size();
        hideLoading();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdated(MsgDataModel msgDataModel) {
        // Paging and the shared list are reset, then the old adapter is told its now-empty list
        // changed and is dropped, so the next update builds a new adapter and sets it on the
        // RecyclerView.
        pagingIndex = 1;
        currSize = 0;
        getPresenter().clearList();
        if (recentChatAdapter != null) {
            recentChatAdapter.notifyDataSetChanged();
        }
        recentChatAdapter = null;
        getPresenter().loadRecentChatList();
        //clear notifications
        try {
            // The notification is cancelled one second later, and only if the fragment still has
            // an activity then; its id comes from parsing NotificationFlag.MESSAGE_RECEIVED as an
            // int.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancel(Integer.parseInt(NotificationFlag.MESSAGE_RECEIVED));
                    }
                }
            }, 1000);
            BadgeHelper.CHAT_BADGE.resetCountG(getActivityG());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before loading because the presenter reads it back through
        // getPageNumber.
        pagingIndex++;
        getPresenter().loadRecentChatList();
    }
}
