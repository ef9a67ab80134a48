/*
 * Shows one comment at the top of a reply screen and lists its replies below in a paged
 * RecyclerView fed by ReplyCommentPresenter. The presenter is attached in onCreateActivityG. Then
 * initViews reads the comment from the launching intent and asks for the first page. The presenter
 * reads paging, wish id and message back through the view methods, and pushes the list to
 * updateCommentList, or to updateMyComment after a post. An EventBus event for the same wish
 * resets the paging state and reloads from page one.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Reply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplyToCommentActivity extends BaseActivity<ReplyCommentPresenter>implements ReplyCommentView, InfiniteAdapter.OnLoadMoreListener {
    CommentModel commentModel;
    int currSize = 0,pagingIndex=1;
    private EditText edComment;
    private Button btnPostComment;
    private RecyclerView recyclerList;
    private ReplyCommentsAdapter commentsAdapter;
    private TextView tvNoComment;
    private ProgressBar progressBar;

    /**
     * data is cast to Parcelable, so a non-null value that is not Parcelable throws
     * ClassCastException. context is cast to Activity because the shared-element transition needs
     * one.
     */
    public static <T> void start(Context context, T data, View viewOne, View viewTwo){
        Intent starter = new Intent(context, ReplyToCommentActivity.class);
        if(data!=null){
            starter.putExtra("data", (Parcelable) data);
        }

        UtillsG.startTransition((Activity) context,starter,viewOne,viewTwo);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_reply_to_comment;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new ReplyCommentPresenter());
        getPresenter().attachView(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }

    @Override
    public void initViews() {
        // The screen requires the "data" extra, because showMainComment and getWishId dereference
        // this model.
        commentModel=getIntent().getParcelableExtra("data");

        setupToolbar("Reply");
        showMainComment(commentModel);

        btnPostComment = findViewById(R.id.btnPostComment);
        tvNoComment = findViewById(R.id.tvNoComment);
        edComment = findViewById(R.id.edComment);

        recyclerList = findViewById(R.id.recyclerList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout places the first list item at the bottom and fills upward.
        linearLayoutManager.setReverseLayout(true);
        recyclerList.setLayoutManager(linearLayoutManager);

        getPresenter().getReplyCommentsList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returning true consumes every menu item, not only the home button.
        return true;
    }


    @Override
    public void showLoading() {
        // The progress bar is looked up lazily, so showing or hiding works whether it is called
        // before or after initViews binds the other views.
        if(progressBar==null)
            progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();

    }

    @Override
    public void hideLoading() {
        if(progressBar==null)
            progressBar = findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    /**
     * Toggles between the list and the empty message, and returns its argument so callers can
     * branch on it.
     */
    private boolean noComments(boolean noComment){
        if(noComment) {
            recyclerList.setVisibility(View.GONE);
            tvNoComment.setVisibility(View.VISIBLE);
        }
        else {
            tvNoComment.setVisibility(View.GONE);
            recyclerList.setVisibility(View.VISIBLE);
        }
        return noComment;

    }
    @Override
    public CommentModel getMainComment() {
        return commentModel;
    }

    private void showMainComment(CommentModel commentModel){
        TextView tvtime = findViewById(R.id.tvtime);
        TextView tvText = findViewById(R.id.tvText);

        tvText.setText(getSpanMsgWithName(commentModel.getCommentUser().getName(),commentModel.getComment()));
        tvtime.setVisibility(View.VISIBLE);
        tvtime.setText(DateHelper.getInstance().getDateForComment(commentModel.getDate_time()));

        ImageLoader.getInstance().setRoundImageWithColor(getActivityG(), commentModel.getCommentUser().getProfile_pic(), findViewById(R.id.imgProfilePic), 70,commentModel.getCommentUser().getColor());

    }

    @Override
    public Context getActivityG() {
        return this;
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
    public String getCommentMessage() {
        return edComment.getText().toString().trim();
    }

    @Override
    public String getWishId() {
        return getCommentModel().getWish_id();
    }

    /**
     * listData is treated as the whole list so far and currSize as the count already shown, so
     * their difference is the newly added page. Example: a first page of 10 gives 10 > 9, so
     * load-more stays on and currSize becomes 10. A second response of 14 items notifies 4
     * inserted at position 10, and 4 > 9 is false, so loading stops. An empty list shows the empty
     * message and leaves currSize untouched.
     */
    @Override
    public void updateCommentList(List<CommentModel> listData) {
        if(commentsAdapter==null){
            commentsAdapter = new ReplyCommentsAdapter(getActivityG(), listData);
            commentsAdapter.setOnLoadMoreListener(this);
            recyclerList.setAdapter(commentsAdapter);
        }else {
            commentsAdapter.moreDataLoaded(currSize, listData.size()-currSize);
        }
        if(!noComments(listData.isEmpty())){
            commentsAdapter.setShouldLoadMore(listData.size()-currSize>9);
            currSize=listData.size();
        }

    }

    @Override
    public void updateMyComment(List<CommentModel> listData) {

        if (commentsAdapter == null) {
            commentsAdapter = new ReplyCommentsAdapter(getActivityG(), listData);
            commentsAdapter.setOnLoadMoreListener(this);
            recyclerList.setAdapter(commentsAdapter);
        } else {
            commentsAdapter.notifyDataSetChanged();
        }
        noComments(listData.isEmpty());
        currSize=listData.size();
        // Fewer than 10 items means there is no further page, so load-more is turned off. With 10
        // or more, the earlier load-more setting is kept.
        if(listData.size()<10){
            commentsAdapter.setShouldLoadMore(false);
        }

        // The input is cleared only after the list has been updated with the posted reply.
        edComment.setText("");

    }

    public CommentModel getCommentModel(){
        return commentModel;
    }

    public void postComment(View view){
        getPresenter().postReply();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentUpdated(CommentModel commentModel){
        // Only events for the same wish whose reply user is null trigger a reload. The presenter
        // check skips events that arrive when none is attached.
        if(getPresenter()!=null && commentModel.getWish_id().equals(getWishId()) && commentModel.getReplyUser()==null){

            // Dropping the adapter makes the next updateCommentList build a new one. Resetting
            // pagingIndex and currSize restarts paging at page one with no items counted.
            commentsAdapter=null;
            pagingIndex=1;
            currSize=0;
            getPresenter().clearList();
            if (recyclerList.getAdapter() != null)
                recyclerList.getAdapter().notifyDataSetChanged();
            getPresenter().getReplyCommentsList();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request because the presenter reads it back
        // through getPageNumber.
        pagingIndex++;
        getPresenter().getReplyCommentsList();
    }

    //the name is shown in black, followed by the comment
    private Spannable getSpanMsgWithName(String name, String comment){

        Spannable colorSpan = new SpannableString(name+" "+comment);

        // The span covers only the name. With a 4-character name, the text is the name, a space
        // and the comment; indices 0 to 4 turn black and the rest keeps the view's own color.
        colorSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return colorSpan;
    }

}
