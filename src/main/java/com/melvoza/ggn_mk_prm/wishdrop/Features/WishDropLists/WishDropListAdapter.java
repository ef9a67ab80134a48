/*
 * Binds wish or drop entries to the cells of an endless grid list. getLoadingViewHolder supplies
 * the loading row that the InfiniteAdapter base uses. This class fills item rows from dataList and
 * opens the pager screen on a click. It reads the owning fragment's pagingIndex to tell the pager
 * how far paging has gone.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

public class WishDropListAdapter extends InfiniteAdapter<WishDropListAdapter.MyViewHolderG> {

    private LayoutInflater inflater;
    private Context con;
    private boolean isDrop;
    /**
     * Kept as the object the fragment first passed in and never replaced here, so later pages
     * appear only if that same list grows in place.
     */
    private List<WishDropModel> dataList;
    WishDropListFragment wishDropListFragment;

    public WishDropListAdapter(Context context, List<WishDropModel> dList, WishDropListFragment wishDropListFragment) {
        this.dataList = dList;
        this.con = context;
        this.inflater = LayoutInflater.from(context);
        this.wishDropListFragment=wishDropListFragment;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {

        return new MyViewHolderG(inflater.inflate(R.layout.inflator_wish_drop, parent, false));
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
        // Every item row has the same type.
        return 1;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first, and only item rows are then filled; the loading row is
        // skipped.
        super.onBindViewHolder(holder,position);
        try {
            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG viewHolder = (MyViewHolderG) holder;
                final WishDropModel model = dataList.get(position);

                viewHolder.tvTitle.setText(model.getWishName());
                viewHolder.tvDate.setText(model.getStartDate());
                // Counts are shown in brackets, e.g. 5 likes as (5).
                viewHolder.tvLikeCount.setText("("+model.getTotalLikes()+")");
                viewHolder.tvCommentCount.setText("("+model.getTotalComments()+")");

                // Both branches set the icon, so a recycled row never keeps the previous item's
                // liked state.
                if(model.isLiked()){
                viewHolder.tvLikeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_like_fill,0,0,0);}
                else{
                    viewHolder.tvLikeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_like_empty,0,0,0);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imgView.getImageView().getLayoutParams();

                // Height over width of the current layout params, e.g. 300/200 gives 1.5, which is
                // then handed to the image view.
                float ratio=(float) layoutParams.height/layoutParams.width;

                layoutParams.height=(int) (layoutParams.width*(ratio));

                viewHolder.imgView.getImageView().setLayoutParams(layoutParams);

                viewHolder.imgView.getImageView().setRatio(ratio);

                viewHolder.imgView.setImageURL(model.getImage());

                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the whole current list in AppController before the pager starts;
                        // the pager itself is given only the position, the page number and the two
                        // views.
                        AppController.getInstance().setWishDropList(dataList);
                        // getAdapterPosition is read at click time, so it follows rows shifted
                        // since binding, such as a wish inserted at the top.
                        WishDropPagerActivity.start(con, holder.getAdapterPosition(), getPageNumber(),viewHolder.tvTitle,viewHolder.tvDate);
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding is only printed, which leaves that row partly filled.
            e.printStackTrace();
        }
    }

    private int getPageNumber() {

        return wishDropListFragment.pagingIndex;
    }

    class MyViewHolderG extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDate, tvLikeCount, tvCommentCount;
        public SmartImageView imgView;

        public View view;

        public MyViewHolderG(View itemView) {
            super(itemView);

            imgView = itemView.findViewById(R.id.imgView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvLikeCount = itemView.findViewById(R.id.tvLikeCount);
            tvCommentCount = itemView.findViewById(R.id.tvCommentCount);
            view = itemView;
        }
    }


    public void setIsDrop(boolean isDrop) {
        this.isDrop = isDrop;
    }
}
