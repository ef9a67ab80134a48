/*
 * Binds a wish's comments to RecyclerView rows by filling in InfiniteAdapter's hooks for count,
 * view type, row creation and a loading row. It keeps a reference to the list it is given, not a
 * copy, so later changes to that list show once the adapter is notified. Each row shows the
 * author's name and text and its time. When a reply author exists, the row also has a collapsible
 * preview of the newest reply, and tapping opens ReplyToCommentActivity. A long press by the
 * comment's author offers delete, which removes the row, lowers the wish's total and posts the
 * wish on EventBus.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Reply.ReplyToCommentActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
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

public class CommentsAdapter extends InfiniteAdapter<CommentsAdapter.MyViewHolderG> {

    private List<CommentModel> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The wish whose total comment count a delete lowers and then posts; the fragment passes in
     * its own model.
     */
    private final WishDropModel wishDropModel;

    public CommentsAdapter(Context context, WishDropModel wishDropModel, List<CommentModel> dList) {
        this.dataList = dList;
        this.context = context;
        this.wishDropModel = wishDropModel;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Row shown while more pages load, built from the progress layout.
     */
    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(inflater.inflate(R.layout.progress_dialog, parent, false));
    }


    @Override
    public int getCount() {
        return dataList.size();
    }


    /**
     * Loading rows get nothing more here. For comment rows, every view that depends on the model
     * is set again, because holders are reused for other positions.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        try {
            if (!(viewHolder instanceof LoadingViewHolder)) {
                final MyViewHolderG holder = (MyViewHolderG) viewHolder;
                final CommentModel model = dataList.get(position);
                // Collapsed on every bind. The hide action also works this way, since it asks for
                // a rebind.
                holder.layoutReply.setVisibility(View.GONE);
                // Name and text go into one span, with the name in black.
                holder.tvText.setText(getSpanMsgWithName(model.getCommentUser().getName(), model.getComment()));
                holder.tvtime.setText(DateHelper.getInstance().getDateForComment(model.getDate_time()));
                // A reply author means a preview exists. The toggle shows the count, e.g. "3
                // Replies", and the preview is filled but stays hidden until tapped.
                if (model.getReplyUser() != null) {
                    holder.tvReplyCount.setText(model.getReply_comments_count() + " Replies");
                    holder.tvReplyText.setText(getSpanMsgWithName(model.getReplyUser().getName(), model.getReply_comment()));
                    holder.tvReplytime.setText(DateHelper.getInstance().getDateForComment(model.getReply_date_time()));
                    ImageLoader.getInstance().setRoundImageWithColor(context, model.getReplyUser().getProfile_pic(), holder.imgReplyProfilePic, 70, model.getReplyUser().getColor());
                } else {
                    // Without replies, the same label starts a reply instead.
                    holder.tvReplyCount.setText("Reply");

                }

                ImageLoader.getInstance().setRoundImageWithColor(context, model.getCommentUser().getProfile_pic(), holder.imgProfilePic, 70, model.getCommentUser().getColor());
                // Acts as a toggle while replies exist. Hiding only resets the label and asks for
                // a rebind, whose bind step sets the layout back to GONE. Showing sets the label
                // and makes the layout visible directly. Without replies, it opens the reply
                // screen.
                holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (model.getReplyUser() != null) {
                            if (holder.layoutReply.getVisibility() == View.VISIBLE) {
                                holder.tvReplyCount.setText(model.getReply_comments_count() + " Replies");
                                notifyItemChanged(holder.getAdapterPosition());

                            } else {
                                holder.tvReplyCount.setText("hide replies");
                                holder.layoutReply.setVisibility(View.VISIBLE);


                            }
                        } else {
                            // Passes the comment along with its avatar and text views.
                            ReplyToCommentActivity.start(context, model, holder.imgProfilePic, holder.tvText);

                        }

                    }
                });
                // Tapping the visible preview opens the same reply screen.
                holder.layoutReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReplyToCommentActivity.start(context, model, holder.imgProfilePic, holder.tvText);
                    }
                });
                // Only the comment's author, matched by user id against the stored user id, gets
                // the delete menu; other users see nothing. Returning false marks the long press
                // as not consumed.
                holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (model.getCommentUser().getUserId().equals(new SharedPrefHelper(context).getUserid())) {
                            DialogHelper.getInstance().showDeleteMenu(context, view, "Delete", new CallBackG<Boolean>() {
                                @Override
                                public void CallBackG(Boolean output) {
                                    // Sends the delete for this comment id. On success the row is
                                    // removed; on failure the error message is shown as a toast.
                                    Delete.COMMENT.withCallBack(context, model.getComment_id(), new WebCallBack<Object>() {
                                        @Override
                                        public void onSuccessG(Object data) {
                                            // The holder may show another row by now, so the
                                            // comment is looked up; a reloaded list may lack it.
                                            int position = dataList.indexOf(model);
                                            if (position >= 0) {
                                                dataList.remove(position);
                                                notifyItemRemoved(position);
                                            }

                                            // The wish total loses one, whatever part of the list
                                            // is loaded. For example, 50 becomes "49". The updated
                                            // wish is then posted on EventBus.
                                            wishDropModel.setTotalComments("" + (Integer.parseInt(wishDropModel.getTotalComments()) - 1));
                                            EventBus.getDefault().post(wishDropModel);
                                        }

                                        @Override
                                        public void onErrorG(String errorMessage) {
                                            UtillsG.showToast(errorMessage, context, true);
                                        }
                                    });

                                }
                            });
                        }


                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "name comment" and colors the characters from 0 to name.length(). For name "abc" and
     * comment "hi", the text is "abc hi" and only "abc" is black.
     */
    private Spannable getSpanMsgWithName(String name, String comment) {
        Spannable colorSpan = new SpannableString(name + " " + comment);
        colorSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colorSpan;
    }


    @Override
    public int getViewType(int position) {
        // Not supporting multiple views
        return 1;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        // inflate raw view and return the holder
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_comments, parent, false));
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets values.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {
        public ImageView imgProfilePic;
        public ImageView imgReplyProfilePic;


        public View view;
        private TextView tvText, tvReplyText, tvReplyCount, tvtime, tvReplytime;
        public LinearLayout layoutReply;

        public MyViewHolderG(View itemView) {
            super(itemView);
            view = itemView;
            layoutReply = view.findViewById(R.id.layoutReply);
            imgProfilePic = view.findViewById(R.id.imgProfilePic);
            imgReplyProfilePic = view.findViewById(R.id.imgReplyProfilePic);
            tvText = view.findViewById(R.id.tvText);
            tvReplyText = view.findViewById(R.id.tvReplyText);
            tvReplyCount = view.findViewById(R.id.tvReplyCount);
            tvtime = view.findViewById(R.id.tvtime);
            tvReplytime = view.findViewById(R.id.tvReplytime);
        }
    }


}
