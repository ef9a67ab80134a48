/*
 * Renders the feed list in a RecyclerView on top of InfiniteAdapter. Every data row uses the
 * inflator_feeds layout, and the loading row comes from progress_dialog. The list it reads is the
 * same instance the fragment passes in, which the fragment receives from the presenter, so rows
 * appended there show up once the fragment notifies the adapter. Tapping a wish image hands the
 * whole list to AppController and opens the pager, in all-feeds or my-feeds mode depending on
 * isAllFeeds, and passes the fragment's current page number.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

public class FeedsAdapter extends InfiniteAdapter<FeedsAdapter.MyViewHolderG> {

    private final Context context;
    private final List<WishDropModel> dList;
    private LayoutInflater inflater;
    /**
     * Chooses which pager entry point a tap uses; the fragment sets it to the inverse of its
     * myFeeds flag right after construction.
     */
    boolean isAllFeeds = false;
    /**
     * Read only for its pagingIndex, so the pager learns how many pages have been loaded so far.
     */
    FeedsFragment mFragment;

    public FeedsAdapter(Context context, List<WishDropModel> feedList, FeedsFragment mFragment) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dList = feedList;
        this.mFragment = mFragment;
    }

    public void setAllFeeds(boolean allFeeds) {
        isAllFeeds = allFeeds;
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
        // Every data row shares one view type, so onCreateView always builds the same holder
        // whatever viewType it gets.
        return 1;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_feeds, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base class bind runs first for every row, including the loading row, and only then
        // does this method skip LoadingViewHolder rows.
        super.onBindViewHolder(holder, position);
        try {
            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG holderG = (MyViewHolderG) holder;
                final WishDropModel wishDropModel = dList.get(position);

                holderG.tvWishName.setText(wishDropModel.getWishName());
                holderG.tvName.setText(wishDropModel.getUserProfile().getName());
                ImageLoader.getInstance().setRoundImageWithColor(context,
                        wishDropModel.getUserProfile().getProfile_pic(), holderG.imgProfilePic, 70, wishDropModel.getUserProfile().getColor());
                holderG.imgLike.setImageResource(wishDropModel.isLiked() ? R.mipmap.ic_like_fill : R.mipmap.ic_like_empty);
                ImageLoader.getInstance().setImageResized(context, wishDropModel.getImage(), 200, holderG.imgWish);
                // A new listener is set on each bind and replaces the one left from the holder's
                // previous row.
                holderG.imgWish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole list is stored, not only the tapped item, so the pager can
                        // page through every loaded wish.
                        AppController.getInstance().setWishDropList(dList);
                        if (isAllFeeds) {
                            // getAdapterPosition is read at click time rather than captured at
                            // bind time, so rows inserted after binding don't change which item
                            // opens.
                            WishDropPagerActivity.startAllFeeds(context, holder.getAdapterPosition(), getPageNumber(), holderG.tvWishName);
                        } else {
                            WishDropPagerActivity.startMyFeeds(context, holder.getAdapterPosition(), getPageNumber(), holderG.tvWishName);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during binding is only printed, and the row keeps whatever views were
            // already set.
            e.printStackTrace();
        }
    }

    private int getPageNumber() {
        return mFragment.pagingIndex;
    }

    /**
     * Looks up its five child views once per inflated row, so binding doesn't repeat findViewById.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {
        ImageView imgWish, imgProfilePic, imgLike;
        TextView tvName, tvWishName;
        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvWishName = itemView.findViewById(R.id.tvWishName);
            imgWish = itemView.findViewById(R.id.imgWish);
            imgProfilePic = itemView.findViewById(R.id.imgProfilePic);
            imgLike = itemView.findViewById(R.id.imgLike);
            view = itemView;
        }
    }
}
