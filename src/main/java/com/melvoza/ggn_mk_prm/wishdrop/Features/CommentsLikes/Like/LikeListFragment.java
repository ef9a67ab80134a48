/*
 * Lists the users who liked one wish, paging through LikeListPresenter and drawing rows with
 * LikeListAdapter. initViews sets up the list and requests page one. Each response arrives in
 * updateLikeList as the whole list so far, and reaching the end raises pagingIndex and requests
 * the next page. A LikeBus event resets paging and reloads when it concerns this wish or a user
 * already shown. The wish must be set through getInstance before views are initialised, since
 * getWishId reads it.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LikeListFragment extends  BaseFragment<LikeListPresenter>implements LikeListView {

    private RecyclerView recyclerView;
    private TextView tvNoData;
    private ProgressBar progressBar;
    private LikeListAdapter likeListAdapter;
    int currSize = 0,pagingIndex=1;
    WishDropModel wishDropModel;

    public void setWishDropModel(WishDropModel wishDropModel) {
        this.wishDropModel = wishDropModel;
    }

    /**
     * The wish is kept in a field through the setter, not in the fragment arguments.
     */
    public static LikeListFragment getInstance(WishDropModel wishDropModel) {
        LikeListFragment likeListFragment = new LikeListFragment();
        likeListFragment.setWishDropModel(wishDropModel);

        return likeListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_likelist;
    }

    @Override
    protected void onCreateFragmentG() {
        injectPresenter(new LikeListPresenter());
        getPresenter().attachView(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void showLoading() {
        if(progressBar==null)
            progressBar = getParentView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();

    }

    @Override
    public void hideLoading() {

        if(progressBar==null)
            progressBar = getParentView().findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    /**
     * Only the empty message is toggled; the RecyclerView stays visible in both states.
     */
    private void hasData(){
        tvNoData.setVisibility(View.GONE);
    }

    public void noData(){
        tvNoData.setVisibility(View.VISIBLE);

    }

    @Override
    public void updateLikeList(List<ProfileModel> list) {
        // The difference between list size and currSize is the page just added. A first page of 10
        // keeps load-more on (10 > 9). A later total of 13 notifies 3 items inserted at position
        // 10 and turns load-more off. An empty list shows the message without touching currSize.
        if(likeListAdapter==null){
            likeListAdapter = new LikeListAdapter(getActivity(), list);
            likeListAdapter.setOnLoadMoreListener(mLoadMoreListener);

            recyclerView.setAdapter(likeListAdapter);
        }else {
            likeListAdapter.moreDataLoaded(currSize, list.size()-currSize);
        }
        if(list.isEmpty()){
            noData();
        }else {

            likeListAdapter.setShouldLoadMore(list.size()-currSize>9);
            currSize=list.size();
            hasData();

        }
    }
    @Override
    public String getWishId() {
        return wishDropModel.getWishId();
    }

    @Override
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }

    @Override
    public void initViews() {
        recyclerView = getParentView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvNoData = getParentView().findViewById(R.id.tvNoData);
        getPresenter().getLikeList();
    }



    @Override
    public void onDestroy() {
        try {
            // Unregistering is wrapped so that a failure is only printed and super.onDestroy still
            // runs.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }



    private InfiniteAdapter.OnLoadMoreListener mLoadMoreListener = new InfiniteAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is advanced first because the presenter reads it through getPageNumber when
            // building the request.
            pagingIndex++;
            getPresenter().getLikeList();
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishLiked(LikeBus likeBus){
            // A like on this wish reloads from page one. The adapter is dropped so updateLikeList
            // builds a new one, and pagingIndex and currSize restart.
            if (wishDropModel != null && likeBus.getWishId().equals(wishDropModel.getWishId())) {

                likeListAdapter=null;
                pagingIndex=1;
                currSize=0;
                getPresenter().clearList();
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
                getPresenter().getLikeList();

            }else {
                // For any other wish, the list is reloaded only if the event's user id matches a
                // user already in it. The loop returns after the first match, so the reload
                // happens once.
                if(getPresenter().getList()!=null) {
                    for(ProfileModel pModel:getPresenter().getList()){
                        if(pModel.getUserId().equals(likeBus.getUserId())){
                        likeListAdapter=null;
                        pagingIndex=1;
                        currSize=0;
                        getPresenter().clearList();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        getPresenter().getLikeList();
                            return;
                        }
                    }
                }
            }
    }
}
