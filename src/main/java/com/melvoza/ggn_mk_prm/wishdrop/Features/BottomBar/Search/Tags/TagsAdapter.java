/*
 * Binds tag search results to grid cells that show the wish image and the owner's round profile
 * picture. It uses the InfiniteAdapter base for the loading row and item count. Tapping a cell
 * stores that drop alone in AppController and then starts WishDropPagerActivity.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Tags;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends InfiniteAdapter<TagsAdapter.MyViewHolderG> {

    private LayoutInflater inflater;
    private final Context context;
    /**
     * The caller's list instance. TagsSearchFragment passes in the presenter's accumulated list,
     * so appends and clears in the presenter show up here once the adapter is notified.
     */
    private final List<WishDropModel> dList;

    public TagsAdapter(Context context, List<WishDropModel> dList) {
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
        // All data cells share one layout, so a single constant view type is used.
        return 1;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_tags, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            // The loading row from the base class has no image views, so binding skips it.
            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG holderG = (MyViewHolderG) holder;
                holderG.imgWish.setImageURLCenterCrop(dList.get(position).getImage());
                // The profile picture is drawn through ImageLoader using the user's picture and
                // colour, with 70 passed as given.
                ImageLoader.getInstance().setRoundImageWithColor(
                        context, dList.get(position).getUserProfile().getProfile_pic(), holderG.imgProfilePic, 70,
                        dList.get(position).getUserProfile().getColor());

                holderG.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens so it matches the current
                        // data, and the tap is ignored once the holder is detached from any item.
                        if (holderG.getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // Only the tapped drop goes into the list stored before the pager starts.
                        List<WishDropModel> list = new ArrayList<WishDropModel>();
                        list.add(dList.get(holderG.getAdapterPosition()));
                        AppController.getInstance().setWishDropList(list);
                        WishDropPagerActivity.start(context);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyViewHolderG extends RecyclerView.ViewHolder {

        SmartImageView imgWish;
        ImageView imgProfilePic;
        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            imgWish = itemView.findViewById(R.id.imgWish);
            imgProfilePic = itemView.findViewById(R.id.imgProfilePic);
            view = itemView;
        }

    }

}
