/*
 * Shows shopping search results as list rows and lets the user save one as a wish. Binding fills
 * each row from its model and stores the model as the row's tag, so the click handler can read it
 * back. Tapping an unchecked row opens a dialog through DialogHelper; when that dialog calls back,
 * the product fields are posted to the server through ApiManager. On a success status the adapter
 * posts an event on the default EventBus, marks the model checked and rebinds the row. The checked
 * flag on the model is the state shared between binding and clicking: it decides both the add/tick
 * display and whether a tap sends a request.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.SuperAdapterG;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ProductSearchAdapter extends SuperAdapterG<ShoppingSearchModel, ProductSearchAdapter.MyViewHolderG> {
    private Context context ;

    public ProductSearchAdapter(Context context, List<ShoppingSearchModel> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected void populateViewHolderG(MyViewHolderG holder, final ShoppingSearchModel model, final int position) {
        // Rows are recycled, so any background left by an earlier row is cleared before this
        // model's image is requested at 250 by 250.
        holder.imgview.getImageView().setBackground(null);
        holder.imgview.setImageURLresizeWithoutLoading(model.getImageUrl(),250,250);
        holder.tvTitle.setText(model.getTitle());
        holder.tvDesc.setText(model.getDescription());
        // Price and currency are joined with one space, e.g. 19.99 and USD give "19.99 USD"; the
        // request's price field uses the same format.
        holder.tvPrice.setText(model.getPrice() + " " + model.getCurrency());
        // The click listener reads the model back from this tag, not from the bound position.
        holder.view.setTag(model);


        // Each branch sets both views, because a recycled row may still show the previous model's
        // state.
        if (model.isChecked()) {
            holder.tvAdd.setVisibility(View.GONE);
            holder.imgTick.setVisibility(View.VISIBLE);
        } else {
            holder.imgTick.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.VISIBLE);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingSearchModel item = (ShoppingSearchModel) v.getTag();
                // An item already saved only gets a toast, so it never sends a second request.
                if (item.isChecked()) {
                    UtillsG.showToast("Already added !", context,true);
                }else {
                    dropWish(item,position);
                }
            }
        });


    }

    private void dropWish(final ShoppingSearchModel shoppingSearchModel, final int position) {
        // The string the dialog returns is not used; the request is built only from the model's
        // fields.
        DialogHelper.getInstance().addProductWish(context, new CallBackG<String>() {
            @Override
            public void CallBackG(String output) {
                new ApiManager(context) {
                    @Override
                    protected HashMap<String, String> getInputParams() {
                        HashMap<String, String> map = new HashMap<>();
                        // The user id is read from shared preferences when the request is built,
                        // not when the row is bound.
                        map.put("user_id", new SharedPrefHelper(context).getUserid());
                        map.put("title", shoppingSearchModel.getTitle());
                        map.put("description", shoppingSearchModel.getDescription());
                        map.put("imageurl", shoppingSearchModel.getImageUrl());
                        map.put("shoppingurl", shoppingSearchModel.getUrl());
                        map.put("price", shoppingSearchModel.getPrice() + " " + shoppingSearchModel.getCurrency());
                        map.put("type", shoppingSearchModel.getWishFrom());
                        return map;
                    }
                    @Override
                    protected String getApiPath() {
                        return "https://web.giftlist.example/app/giftlist.php?giftlist=add_wish";
                    }
                    @Override
                    protected void OnSuccess(Object output) {
                        try {
                            JSONObject jsonObject = new JSONObject(output.toString());
                            // The status is compared without regard to case; any other status
                            // shows the server's own message instead.
                            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                UtillsG.showToast("Wish Added successfully", context,true);
                                // A new, empty WishDropModel is posted only as a signal to
                                // subscribers on the default bus.
                                EventBus.getDefault().post(new WishDropModel());
                                // This uses the position captured at bind time, then rebinds that
                                // row so the tick replaces the add label.
                                getItem(position).setChecked(true);
                                notifyItemChanged(position);
                            } else {
                                UtillsG.showToast(jsonObject.getString("message"), context,true);
                            }
                            // The keyboard is hidden after both success and failure statuses, but
                            // not if parsing the reply throws first.
                            hideKeyboard();
                        } catch (Exception ex) {
                            // A reply that is not valid JSON, or that has no status field, is only
                            // printed; the user sees no toast.
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    protected void OnError(String error) {
                        UtillsG.showToast(error,context,true);

                    }
                }.executePost();
            }
        });

    }

    /**
     * Hides the keyboard for whatever view has focus about 100 ms later, by posting to a Handler
     * on the current thread; the context must be an Activity for the cast in the runnable.
     */
    private void hideKeyboard() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtillsG.hideKeyboard(context, ((Activity) context).getCurrentFocus());
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.inflator_product_search;

    }

    @Override
    protected Class<MyViewHolderG> getViewHolder() {
        return MyViewHolderG.class;
    }

    /**
     * Looks up the row's views once per holder; view keeps the whole row so it can carry the tag
     * and the click listener.
     */
    public static class MyViewHolderG extends RecyclerView.ViewHolder {
        SmartImageView imgview;
        TextView tvTitle, tvDesc, tvPrice,tvAdd;
        View view;
        ImageView imgTick;
        public MyViewHolderG(View itemView) {
            super(itemView);
            imgview = itemView.findViewById(R.id.imgview);
            imgTick = itemView.findViewById(R.id.imgTick);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAdd = itemView.findViewById(R.id.tvAdd);
            view = itemView;
        }
    }
}
