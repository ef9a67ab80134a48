/*
 * Shows and posts the comments of one wish, acting as the view for CommentsPresenter. initViews
 * sets up a reversed list and asks the presenter for comments. updateCommentList and
 * updateMyComment receive lists, while getPageNumber, getCommentMessage and getWishId supply
 * request values. currSize counts the rows already shown and pagingIndex the page to fetch; both
 * drive paging and are reset when a CommentModel for this wish arrives on EventBus. The fragment
 * is registered with EventBus from creation until onDestroy.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsFragment extends BaseFragment<CommentsPresenter> implements CommentsView, InfiniteAdapter.OnLoadMoreListener, View.OnClickListener {
    /**
     * Rows already shown; marks where the next page's new rows start.
     */
    int currSize = 0;
    /**
     * Page number sent with the next fetch. It starts at 1 and onLoadMore raises it.
     */
    int pagingIndex = 1;
    private WishDropModel wishDropModel;
    private CommentsAdapter commentsAdapter;
    private RecyclerView recyclerView;
    private EditText edComment;
    private TextView tvNoComment;
    private ImageButton btnPostComment;
    private ProgressBar progressBar;

    /**
     * The wish must be set before the fragment is used, since getWishId, the adapter and both
     * update methods read it.
     */
    public static CommentsFragment getInstance(WishDropModel wishDropModel) {
        CommentsFragment commentsFragment = new CommentsFragment();
        commentsFragment.setWishDropModel(wishDropModel);
        return commentsFragment;
    }

    public void setWishDropModel(WishDropModel wishDropModel) {
        this.wishDropModel = wishDropModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comments;
    }

    @Override
    protected void onCreateFragmentG() {
        // The presenter is attached before initViews fetches. Registering only when not already
        // registered avoids EventBus throwing on a second register.
        injectPresenter(new CommentsPresenter());
        getPresenter().attachView(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void initViews() {
        btnPostComment = getParentView().findViewById(R.id.btnPostComment);
        btnPostComment.setOnClickListener(this);
        tvNoComment = getParentView().findViewById(R.id.tvNoComment);
        edComment = getParentView().findViewById(R.id.edComment);
        recyclerView = getParentView().findViewById(R.id.recyclerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityG());
        // Reversed, so the list's first item sits at the bottom and later items stack above it.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        getPresenter().getComments();
    }

    @Override
    public void showLoading() {
        // The bar is looked up on first use, since either method may run first.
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

    @Override
    public void updateCommentList(List<CommentModel> list) {
        // The first call builds the adapter on this list and registers for load-more.
        if (commentsAdapter == null) {
            commentsAdapter = new CommentsAdapter(getActivityG(), wishDropModel, list);
            commentsAdapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(commentsAdapter);

        } else {
            // Rows from index currSize onward are announced as new, so the old currSize must be
            // used here, before it is updated below.
            commentsAdapter.moreDataLoaded(currSize, list.size() - currSize);
        }
        if (list.isEmpty()) {
            noData();
        } else {
            // A page of 10 or more allows another fetch. With currSize 10 and a list of 20, 20 -
            // 10 = 10 > 9 keeps loading; a list of 15 gives 5 and stops. An empty list skips this
            // and leaves the flag as it was.
            commentsAdapter.setShouldLoadMore(list.size() - currSize > 9);
            currSize = list.size();
            hasData();
        }
    }

    private void hasData() {
        tvNoComment.setVisibility(View.GONE);
    }

    private void noData() {
        tvNoComment.setVisibility(View.VISIBLE);
    }

    /**
     * The page is raised first, so getPageNumber reports the next page when the presenter fetches.
     */
    @Override
    public void onLoadMore() {
        pagingIndex++;
        getPresenter().getComments();
    }

    @Override
    public String getCommentMessage() {
        return edComment.getText().toString().trim();
    }

    @Override
    public String getWishId() {
        return wishDropModel.getWishId();
    }

    /**
     * After a post, the adapter is created if none exists, or else redrawn whole. currSize becomes
     * the full size, and fewer than 10 rows stops paging. The input is cleared and the wish total
     * raised by one, e.g. "7" to "8", or set to the row count when the total is missing. The wish
     * is then posted wrapped in CommentBus.
     */
    @Override
    public void updateMyComment(List<CommentModel> listData) {
        if (commentsAdapter == null) {
            commentsAdapter = new CommentsAdapter(getActivity(), wishDropModel, listData);
            commentsAdapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(commentsAdapter);

        } else {
            commentsAdapter.notifyDataSetChanged();
        }
        currSize = listData.size();
        if (listData.size() < 10) {
            commentsAdapter.setShouldLoadMore(false);
        }
        edComment.setText("");

        hasData();
        if (wishDropModel != null && wishDropModel.getTotalComments() != null) {
            int wishDropCommentCount = Integer.parseInt(wishDropModel.getTotalComments());
            ++wishDropCommentCount;
            wishDropModel.setTotalComments("" + wishDropCommentCount);
        } else {
            wishDropModel.setTotalComments("" + listData.size());
        }
        EventBus.getDefault().post(new CommentBus(wishDropModel));
    }


    @Override
    public void disablePostButton() {
        btnPostComment.setEnabled(false);
    }

    @Override
    public void enablePostButton() {
        btnPostComment.setEnabled(true);
    }

    @Override
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }

    /**
     * Only the post button is handled; the presenter reads the message through getCommentMessage.
     */
    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.btnPostComment:
                getPresenter().postComment();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters before the parent teardown. Any exception here is printed, so teardown still
     * completes.
     */
    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Any CommentModel posted for this wish reloads from page 1. The counters reset, the shown
     * adapter is told its list was emptied, and it is dropped, so the next updateCommentList builds
     * a new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentUpdated(CommentModel commentModel) {
        if (commentModel.getWish_id().equals(getWishId())) {
            pagingIndex = 1;
            currSize = 0;
            commentsAdapter = null;
            getPresenter().clearList();
            if (recyclerView.getAdapter() != null)
                recyclerView.getAdapter().notifyDataSetChanged();
            getPresenter().getComments();
        }

    }

}
