/*
 * Binds notification entries into rows of an endless-scrolling list. Each row shows the message, a
 * formatted date and the sender's round profile picture, plus a wish thumbnail when the entry
 * carries one. The list it reads is the reference passed in by the caller, so rows show whatever
 * that list holds at bind time. Paging and the loading row come from InfiniteAdapter, which this
 * class supplies with a count, one view type and the two holder factories. Tapping the picture
 * opens the sender's profile, and tapping the thumbnail hands a one-item wish list to
 * AppController and opens the pager.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends InfiniteAdapter<NotificationAdapter.MyViewHolderG>{

    private LayoutInflater inflater;
    /**
     * Shared with the caller: NotificationsActivity passes the presenter's own list, so entries
     * appended there appear here once the adapter is told through moreDataLoaded.
     */
    private List<NotificationModel> dataList;
    private Context con;

    public NotificationAdapter(Context context, List<NotificationModel> dList) {
        this.dataList = dList;
        this.con = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.progress_dialog, parent, false);

        return new LoadingViewHolder(view);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public int getViewType(int position) {
        // One constant type, since every notification row uses the same layout.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Called before any cast so the base class sees every row; loading rows fail the
        // instanceof test below and get no notification data bound.
        super.onBindViewHolder(holder, position);

        // An exception while binding, such as an entry whose data is null, is printed and the row
        // keeps whatever was set before the failure instead of crashing the list.
        try {

            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG holderG = (MyViewHolderG) holder;

                final NotificationModel model = dataList.get(position);

                holderG.tvMessage.setText(model.getMessage());

                holderG.tvDate.setText(DateHelper.getInstance().getDateForNotification(model.getDate_time()));

                holderG.imgProfilePic.setBackground(null);
                holderG.imgProfilePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // A null profile makes the tap do nothing; the same null check further
                        // down chooses between the round profile image and the launcher icon.
                        if (model.getData().getUserProfile()!=null) {
                            OtherProfileActivity.start(con, model.getData().getUserProfile(), holderG.imgProfilePic);
                        }

                    }
                });


                // The thumbnail is hidden when notifyId is "0", or when the wish id is empty or
                // the literal text "null". Visibility is set on every branch because holders are
                // reused, so a row that needs the thumbnail must make it visible again.
                if (model.getNotifyId().equals("0")) {
                    holderG.imgPost.setVisibility(View.GONE);

                } else if ((model.getData().getWishId().equals(""))||(model.getData().getWishId().equals("null"))) {
                    holderG.imgPost.setVisibility(View.GONE);

                } else{
                    holderG.imgPost.setVisibility(View.VISIBLE);
                    // Uses 70 as the size argument, the same value passed for the profile picture
                    // below.
                    ImageLoader.getInstance().setImageResized(con, model.getData().getImage(), 70, holderG.imgPost);

                    holderG.imgPost.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<WishDropModel> list = new ArrayList<>();
                            list.add(model.getData());

                            // Stored before the pager is started, so the one-item list holding
                            // only this notification's wish is in place by the time
                            // WishDropPagerActivity opens.
                            AppController.getInstance().setWishDropList(list);

                            WishDropPagerActivity.start(con);


                        }
                    });

                }

                if (model.getData().getUserProfile() != null) {
                    ImageLoader.getInstance().setRoundImageWithColor(con, model.getData().getUserProfile().getProfile_pic(), holderG.imgProfilePic, 70, model.getData().getUserProfile().getColor());
                } else {
                    holderG.imgProfilePic.setImageResource(R.mipmap.ic_launcher);
                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inflator_notification, parent, false);
        return new MyViewHolderG(view);
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets values on them.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {
        ImageView imgProfilePic,imgPost;
        TextView tvMessage,tvDate;
        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            this.view = itemView;
            imgPost=view.findViewById(R.id.imgPost);
            imgProfilePic=view.findViewById(R.id.imgProfilePic);
            tvMessage =view.findViewById(R.id.tvMessage);
            tvDate=view.findViewById(R.id.tvDate);
        }
    }

}
