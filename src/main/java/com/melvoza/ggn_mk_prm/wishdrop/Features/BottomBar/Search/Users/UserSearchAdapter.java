/*
 * Binds a list of ProfileModel search results into rows showing name, round avatar and friend
 * state, plus a loading row supplied through InfiniteAdapter. The list is held by reference, so
 * the fragment and presenter that append to it or clear it must notify this adapter afterwards.
 * Tapping a row opens OtherProfileActivity for that user unless it is the signed-in user.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Users;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

public class UserSearchAdapter extends InfiniteAdapter<UserSearchAdapter.MyViewHolderG> {
    private final Context context;
    /**
     * Shared list, not a copy: the item count and every bind read it directly, so its size must
     * match what the adapter was last notified of.
     */
    private final List<ProfileModel> dList;
    private LayoutInflater inflater;


    public UserSearchAdapter(Context context, List<ProfileModel> dList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dList = dList;
    }

    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(inflater.inflate(R.layout.progress_dialog, parent, false));
    }

    @Override
    public int getCount() {
        return dList.size();
    }

    @Override
    public int getViewType(int position) {
        // Every data row uses the same layout, so one constant type is returned for all positions.
        return 1;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_user_search,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class is called first. Loading rows fail the instanceof check below and get
        // nothing more.
        super.onBindViewHolder(holder, position);
        // Any failure while binding, such as a null field in the model, is printed, and the row
        // keeps whatever the recycled holder showed before.
        try {
            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG holderG = ((MyViewHolderG) holder);
                holderG.tvName.setText(dList.get(position).getName());


                ImageLoader.getInstance().setRoundImageWithColor(context,
                        dList.get(position).getProfile_pic(),
                        holderG.imgView, 70,
                        dList.get(position).getColor());

                holderG.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than captured at bind, because
                        // rows may have moved or been removed since. NO_POSITION means the holder
                        // is no longer tied to data.
                        if (holderG.getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // The stored user id from SharedPrefHelper is compared, so tapping
                        // yourself in the results does nothing.
                        if (!dList.get(holderG.getAdapterPosition())
                                .getUserId().equals(new SharedPrefHelper(context).getUserid())) {
                            OtherProfileActivity.start(context, dList.get(holderG.getAdapterPosition()), holderG.imgView);
                        }
                    }
                });

                showFriendStatus(holderG.tvNotFriend, holderG.imgIsFriend, dList.get(position));


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps the is_friend string. "1" hides the label and shows the friend icon. Otherwise the icon
     * is hidden and the label reads "Request Received" for "3", "Request Sent" for "0" and "Add"
     * for anything else. Both views are set in every branch, so a recycled row never keeps the
     * previous user's state.
     */
    private void showFriendStatus(TextView tvNotFriend, ImageView imgIsFriend, ProfileModel profileModel) {

        if (profileModel.getIs_friend().equals("1")) {
            tvNotFriend.setVisibility(View.GONE);
            imgIsFriend.setVisibility(View.VISIBLE);
        } else {
            imgIsFriend.setVisibility(View.GONE);
            tvNotFriend.setVisibility(View.VISIBLE);
            if (profileModel.getIs_friend().equals("3")) {
                tvNotFriend.setText("Request Received");
            } else if (profileModel.getIs_friend().equals("0")) {
                tvNotFriend.setText("Request Sent");
            } else {
                tvNotFriend.setText("Add");
            }
        }


    }


    /**
     * Looks up the row's views once at creation, so binding does not search the view tree again.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {

        TextView tvName, tvNotFriend;
        ImageView imgView, imgIsFriend;

        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvNotFriend = itemView.findViewById(R.id.tvNotFriend);
            imgView = itemView.findViewById(R.id.imgView);
            imgIsFriend = itemView.findViewById(R.id.imgIsFriend);
            view = itemView;
        }
    }
}
