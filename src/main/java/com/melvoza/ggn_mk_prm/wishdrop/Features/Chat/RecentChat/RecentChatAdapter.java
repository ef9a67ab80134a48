/*
 * Binds recent-chat rows for an endlessly scrolling list: each row shows the other user's name,
 * the last message, a formatted date and an avatar. Tapping a row opens a chat with that user, or
 * shows a toast when either side has blocked the other. The adapter reads the exact list object it
 * was given, so its count and rows follow whatever the owner adds to or clears from that list. The
 * base InfiniteAdapter gets the loading row from getLoadingViewHolder and data rows from
 * onCreateView.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockStatus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.ChatActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

public class RecentChatAdapter extends InfiniteAdapter<RecentChatAdapter.MyViewHolderG> {

    /**
     * The caller's list itself, not a copy; getCount and binding both read it, so changes show
     * once the owner notifies the adapter.
     */
    private List<RecentChatModel> dataList;
    private Context con;
    private LayoutInflater inflater;

    public RecentChatAdapter(Context context, List<RecentChatModel> dList) {
        dataList = dList;
        con = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(inflater.inflate(R.layout.progress_dialog, parent, false));
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public int getViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Any exception while binding, such as a null in the model, is printed and the row is left
        // partly filled instead of breaking the whole list.
        try {
            // The loading row arrives as a LoadingViewHolder and gets no data; every other holder
            // is a data row.
            if (!(holder instanceof LoadingViewHolder)) {
                MyViewHolderG viewHolder = (MyViewHolderG) holder;
                final RecentChatModel model = dataList.get(position);
                viewHolder.tvName.setText(model.getOtherUserData().getName());
                // An empty message is shown as the word "Sticker" in bold italic, any other text
                // as is in plain italic; both branches set a style because recycled rows keep the
                // previous row's typeface.
                if (model.getMessage().isEmpty()) {
                    viewHolder.tvLastMsg.setText("Sticker");
                    viewHolder.tvLastMsg.setTypeface(null, Typeface.BOLD_ITALIC);
                } else {
                    viewHolder.tvLastMsg.setText(model.getMessage());
                    viewHolder.tvLastMsg.setTypeface(null, Typeface.ITALIC);
                }
                viewHolder.tvChatDate.setText(DateHelper.getInstance().getDateForChat(model.getDate()));
                // Rows whose user id equals this fixed value show the launcher icon instead of a
                // loaded profile picture.
                if (model.getUserId().equals("10000000")) {
                    viewHolder.imgView.setImageResource(R.mipmap.ic_launcher);
                } else {
                    ImageLoader.getInstance().setRoundImageWithColor(con, model.getOtherUserData().getProfile_pic(), viewHolder.imgView, 100, model.getOtherUserData().getColor());
                }

                // A new listener is set on every bind and captures this row's final model, so a
                // recycled row never acts for the user it showed before.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Block status is read at tap time: BLOCKED_BY_OTHER and BLOCKED_BY_ME
                        // each give their own toast, and any other value opens ChatActivity with
                        // the other user's data.
                        if (model.getOtherUserData().getIs_blocked().equals(BlockStatus.BLOCKED_BY_OTHER)) {
                            UtillsG.showToast("You are blocked by " + model.getOtherUserData().getName(), con, true);
                        } else if (model.getOtherUserData().getIs_blocked().equals(BlockStatus.BLOCKED_BY_ME)) {
                            UtillsG.showToast("You have blocked " + model.getOtherUserData().getName(), con, true);
                        } else {
                            ChatActivity.start(con, model.getOtherUserData());
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_recentchat, parent, false));
    }

    /**
     * Finds the row's views once per inflated row; view is the whole row and serves as the tap
     * target.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvChatDate;
        public TextView tvLastMsg;
        public ImageView imgView;
        public View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvChatDate = itemView.findViewById(R.id.tvChatDate);
            tvLastMsg = itemView.findViewById(R.id.tvLastMsg);
            imgView = itemView.findViewById(R.id.imgView);
            view = itemView;
        }
    }

}
