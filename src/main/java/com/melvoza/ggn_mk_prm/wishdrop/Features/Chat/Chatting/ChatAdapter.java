/*
 * Binds chat messages to one of two row layouts, chosen for each row by comparing its sender id
 * with the signed-in user's id. InfiniteAdapter's hooks are filled in here: getCount and
 * getViewType for message rows, and getLoadingViewHolder for the progress row. setMyLocalData and
 * setOtherUserData must both be called before the first bind, because the view type and the
 * profile pictures read them. dataList is the caller's own list, kept by reference, so the owner
 * changes it and then notifies the adapter.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

/**
 * Messages of one conversation, newest first (ChatActivity lays the list out reversed, so the
 * newest shows at the bottom). My messages sit on the right, the other user's on the left, each
 * with its sender's picture; a sticker message shows the sticker instead of text.
 */
public class ChatAdapter extends InfiniteAdapter<ChatAdapter.MyViewHolderG> {

    /**
     * VIEW_ME selects inflator_chat_me and VIEW_OTHER selects inflator_chat_other.
     */
    private static final int VIEW_OTHER = 1, VIEW_ME = 2;

    private List<MsgDataModel> dataList;
    private Context con;
    private LayoutInflater inflater;
    /**
     * Supplies my id, picture and colour, and must be set before binding.
     */
    private SharedPrefHelper myLocalData;
    private ProfileModel otherUserData;

    public ChatAdapter(Context context, List<MsgDataModel> dList) {
        dataList = dList;
        con = context;
        inflater = LayoutInflater.from(context);
    }

    public void setMyLocalData(SharedPrefHelper myLocalData) {
        this.myLocalData = myLocalData;
    }

    public void setOtherUserData(ProfileModel otherUserData) {
        this.otherUserData = otherUserData;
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
        // A message is mine when its sender_id equals my user id: with my id "42", a row from "42"
        // is VIEW_ME and a row from "7" is VIEW_OTHER.
        return dataList.get(position).getSender_id().equals(myLocalData.getUserid()) ? VIEW_ME : VIEW_OTHER;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(viewType == VIEW_ME ? R.layout.inflator_chat_me
                : R.layout.inflator_chat_other, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call runs first; loading rows are then skipped, because they have no message
        // fields.
        super.onBindViewHolder(holder, position);
        // Any failure while binding is only logged, and the row keeps what it showed before.
        try {
            if (!(holder instanceof LoadingViewHolder)) {
                MyViewHolderG viewHolder = (MyViewHolderG) holder;
                MsgDataModel model = dataList.get(position);

                // A non-empty sticker wins over text. Both views are set on every bind because
                // holders are recycled: a row that last showed a sticker must hide it again to
                // show text.
                if (model.getSticker() != null && !model.getSticker().isEmpty()) {
                    viewHolder.tvMessage.setVisibility(View.GONE);
                    viewHolder.imgSticker.setVisibility(View.VISIBLE);
                    viewHolder.imgSticker.setStickerImage(model.getSticker());
                } else {
                    viewHolder.imgSticker.setVisibility(View.GONE);
                    viewHolder.tvMessage.setVisibility(View.VISIBLE);
                    viewHolder.tvMessage.setText(model.getMessage());
                }
                // DateHelper formats the stored date string for the chat.
                viewHolder.tvDate.setText(DateHelper.getInstance().getDateForChat(model.getDate()));

                // This is the same test as getViewType, so the picture always matches the row's
                // side.
                if (model.getSender_id().equals(myLocalData.getUserid())) {
                    ImageLoader.getInstance().setRoundImageWithColor(con, myLocalData.getPhotoUrl(),
                            viewHolder.imgProfilePic, 100, myLocalData.getcolor());
                } else if (otherUserData.getUserId().equals("10000000")) {
                    viewHolder.imgProfilePic.setImageResource(R.mipmap.ic_launcher);
                } else {
                    ImageLoader.getInstance().setRoundImageWithColor(con, otherUserData.getProfile_pic(),
                            viewHolder.imgProfilePic, 100, otherUserData.getColor());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One holder type serves both layouts, so both must contain all four ids.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {

        public TextView tvMessage;
        public TextView tvDate;
        public SmartImageView imgSticker;
        public ImageView imgProfilePic;

        public MyViewHolderG(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            imgSticker = itemView.findViewById(R.id.imgSticker);
            imgProfilePic = itemView.findViewById(R.id.imgProfilePic);
        }
    }
}
