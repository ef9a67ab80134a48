/*
 * Shows blocked users in a RecyclerView and lets each row be unblocked. Rows bind a name and a
 * round avatar from a ProfileModel list. Tapping a row opens a menu, and answering it sends
 * BlockHelper.UNBLOCK for that row's user. On success the model is removed from the same list the
 * activity passed in, and the adapter swaps between the list and the empty-state text it was
 * given. Because the list reference is shared, removals here change the size the activity sees
 * when it pages.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser;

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
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.LoadingViewHolder;

import java.util.List;

public class BlockListAdapter extends InfiniteAdapter<BlockListAdapter.MyViewHolderG> {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list instance, not a copy; getCount reads its size directly, so rows appended
     * or removed elsewhere show up here once the adapter is notified.
     */
    private final List<ProfileModel> dList;
    /**
     * Hidden when unblocking empties the list and shown again when rows remain; the text view is
     * toggled the opposite way.
     */
    private RecyclerView recyclerView;
    private TextView textView;

    public BlockListAdapter(Context context, List<ProfileModel> list, RecyclerView recyclerView, TextView textView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.recyclerView = recyclerView;
        this.textView = textView;
        dList = list;
    }

    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        // Row shown by the infinite-scroll base class while the next page is loading.
        return new LoadingViewHolder(inflater.inflate(R.layout.progress_dialog, parent, false));
    }

    @Override
    public int getCount() {
        return dList.size();
    }

    @Override
    public int getViewType(int position) {
        // All data rows share one layout, so onCreateView ignores viewType.
        return 1;
    }

    @Override
    public MyViewHolderG onCreateView(ViewGroup parent, int viewType) {
        return new MyViewHolderG(inflater.inflate(R.layout.inflator_user_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call runs first; the instanceof check then skips loading rows, which are not
        // MyViewHolderG and get nothing bound here.
        super.onBindViewHolder(holder, position);
        try {
            if (!(holder instanceof LoadingViewHolder)) {
                final MyViewHolderG holderG = (MyViewHolderG) holder;
                holderG.tvName.setText(dList.get(position).getName());

                // The row's colour is passed with the picture URL and the size value 70 to draw a
                // round avatar.
                ImageLoader.getInstance().setRoundImageWithColor(context, dList.get(position).getProfile_pic(), holderG.imgView, 70, dList.get(position).getColor());
                holderG.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu callback's Boolean is not checked; any answer from the menu
                        // goes straight on to the unblock request.
                        DialogHelper.getInstance().showDeleteMenu(context, v, "Un Block", new CallBackG<Boolean>() {
                            @Override
                            public void CallBackG(Boolean output) {
                                // The position is read when the menu answers rather than when the
                                // row was bound, so it accounts for rows removed in between; the
                                // model is captured for the success handler.
                                final ProfileModel model = dList.get(holderG.getAdapterPosition());
                                BlockHelper.UNBLOCK.withCallBack(context, model.getUserId(), new WebCallBack<Object>() {
                                    @Override
                                    public void onSuccessG(Object data) {
                                        // The index is found again by indexOf instead of reusing
                                        // the adapter position, since other rows may have been
                                        // removed while the request was in flight.
                                        int index = dList.indexOf(model);
                                        dList.remove(index);
                                        notifyItemRemoved(index);
                                        // Example: unblocking the last of one row leaves size 0,
                                        // so the list is hidden and the empty-state text is shown.
                                        if (dList.size() == 0) {
                                         recyclerView.setVisibility(View.GONE);
                                            textView.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            textView.setVisibility(View.GONE);

                                        }
                                    }

                                    @Override
                                    public void onErrorG(String errorMessage) {

                                        // On failure the row stays in the list and only a toast
                                        // with the server's message is shown.
                                        UtillsG.showToast(errorMessage, context, true);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while binding, such as a position outside the list, is printed, and
            // the row keeps whatever it showed before.
            e.printStackTrace();
        }
    }


    /**
     * Holds the name and avatar views, plus the whole row view, which is the click target for the
     * unblock menu.
     */
    class MyViewHolderG extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgView;
        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgView = itemView.findViewById(R.id.imgView);

            this.view = itemView;
        }
    }
}
