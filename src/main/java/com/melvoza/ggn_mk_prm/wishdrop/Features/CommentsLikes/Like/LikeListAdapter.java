/*
 * Adapter for the paged list of users who liked a wish, built on InfiniteAdapter, which supplies
 * the loading footer row through getLoadingViewHolder. Each row shows a name and a round avatar.
 * Tapping a row opens that user's profile, unless the user id matches the one stored in
 * SharedPrefHelper.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like;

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

public class LikeListAdapter extends InfiniteAdapter<LikeListAdapter.MyViewHolderG> {

    private List<ProfileModel> dataList;
    private Context con;
    private LayoutInflater inflater;

    public LikeListAdapter(Context context, List<ProfileModel> dList) {
        this.dataList = dList;
        this.con = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(inflater.inflate(R.layout.progress_dialog, parent, false));
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Every data row uses the same view type; the loading row is told apart by its holder class in
     * onBindViewHolder.
     */
    @Override
    public int getViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base call runs first; holders that are a LoadingViewHolder are skipped below, and
        // only data rows are filled.
        super.onBindViewHolder(holder, position);

        try {
            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG holderG = (MyViewHolderG) holder;
                holderG.tvName.setText(dataList.get(position).getName());
                ImageLoader.getInstance().setRoundImageWithColor(con, dataList.get(position).getProfile_pic(), holderG.imgView, 70, dataList.get(position).getColor());

                holderG.view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The position is read when the click happens, not
                                                        // captured at bind time, because rows can move after
                                                        // binding. NO_POSITION means the row no longer has
                                                        // an adapter position. The user-id comparison keeps
                                                        // the current user's own row from opening a profile.
                                                        if(holderG.getAdapterPosition() != RecyclerView.NO_POSITION && !dataList.get(holderG.getAdapterPosition()).getUserId().equals(new SharedPrefHelper(con).getUserid())) {
                                                            OtherProfileActivity.start(con, dataList.get(holderG.getAdapterPosition()), holderG.imgView);
                                                        }

                                                    }
                                                }
                );
            }



        } catch (Exception e) {
            // Any binding error is only printed, which can leave that row partly filled.
            e.printStackTrace();
        }
    }


    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_img_name, parent, false));
    }

    /**
     * Holds the name text, the avatar, and the whole row view that receives the click listener.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgView;
        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgView = itemView.findViewById(R.id.imgView);
            view=itemView;
        }
    }
}
