/*
 * Shows reply rows in an InfiniteAdapter list and lets the author of a reply delete it with a long
 * press. Rows are bound from the presenter's shared CommentModel list. Each row reads the reply
 * author from replyUser and starts with that author's name in black. A delete goes through
 * Delete.REPLY; on success the row is removed from the shared list, the adapter is notified, and
 * the deleted model is posted on EventBus. Loading rows use a separate holder and are skipped
 * during binding.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Reply;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Delete;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReplyCommentsAdapter extends InfiniteAdapter<ReplyCommentsAdapter.MyViewHolderG> {
    /**
     * The same list object the presenter fills, so removals here also change the presenter's data.
     */
    private List<CommentModel> dataList;
    private Context context;
    private LayoutInflater inflater;

    public ReplyCommentsAdapter(Context context, List<CommentModel> dList) {
        this.dataList = dList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(inflater.inflate(R.layout.progress_dialog, parent, false));
    }

    @Override
    public int getCount() {
        // Counts only replies; any loading row is left to InfiniteAdapter.
        return dataList.size();
    }

    @Override
    public int getViewType(int position) {
        // All reply rows share one layout, so the type is fixed.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; loading rows then return early since they carry no reply.
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof LoadingViewHolder)
                return;
            MyViewHolderG holderG = (MyViewHolderG) holder;
            final CommentModel model = dataList.get(position);
            // For example, name "Ann" and reply "hi" show as "Ann hi" with "Ann" in black.
            holderG.tvText.setText(getSpanMsgWithName(model.getReplyUser().getName(), model.getReply_comment()));
            holderG.tvtime.setText(DateHelper.getInstance().getDateForComment(model.getReply_date_time()));
            // 70 is passed to ImageLoader together with the author's color.
            ImageLoader.getInstance().setRoundImageWithColor(context, model.getReplyUser().getProfile_pic(), holderG.imgProfilePic, 70, model.getReplyUser().getColor());
            holderG.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only the reply's author, compared with the saved user id, gets the delete
                    // menu; a long press by anyone else opens nothing.
                    if (model.getReplyUser().getUserId().equals(new SharedPrefHelper(context).getUserid()))
                        DialogHelper.getInstance().showDeleteMenu(context, view, "Delete", new CallBackG<Boolean>() {
                            @Override
                            public void CallBackG(Boolean output) {
                                // The reply's comment_id, set from comment_reply_id when it was
                                // posted, names the reply to delete.
                                Delete.REPLY.withCallBack(context, model.getComment_id(), new WebCallBack<Object>() {
                                    @Override
                                    public void onSuccessG(Object data) {
                                        // The holder may show another row by now.
                                        int position = dataList.indexOf(model);
                                        if (position >= 0) {
                                            dataList.remove(position);
                                            notifyItemRemoved(position);
                                        }
                                        // Posted even when the row was no longer in the list, so
                                        // listeners still learn of the deletion.
                                        EventBus.getDefault().post(model);
                                    }

                                    @Override
                                    public void onErrorG(String errorMessage) {
                                        // On failure the row stays and the error is shown as a
                                        // toast.
                                        UtillsG.showToast(errorMessage, context, true);
                                    }
                                });
                            }
                        });
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } catch (Exception e) {
            // Any failure while binding, such as a null replyUser, is printed and leaves the row
            // partly filled.
            e.printStackTrace();
        }
    }

    private Spannable getSpanMsgWithName(String name, String comment) {
        Spannable colorSpan = new SpannableString(name + " " + comment);
        // Only the first name.length() characters, the name, are colored; the space and the reply
        // keep the default color.
        colorSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colorSpan;
    }


    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        // Reuses the comment row layout; the holder hides its comment-only parts.
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_comments, parent, false));
    }

    class MyViewHolderG extends RecyclerView.ViewHolder {
        public ImageView imgProfilePic;
        private TextView tvText, tvtime;
        public View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            view = itemView;
            // The reply link, the reply count and the view with id view are hidden on every reply
            // row.
            view.findViewById(R.id.layoutReply).setVisibility(View.GONE);
            imgProfilePic = view.findViewById(R.id.imgProfilePic);
            tvText = view.findViewById(R.id.tvText);
            tvtime = view.findViewById(R.id.tvtime);
            view.findViewById(R.id.tvReplyCount).setVisibility(View.GONE);
            view.findViewById(R.id.view).setVisibility(View.GONE);
        }
    }
}
