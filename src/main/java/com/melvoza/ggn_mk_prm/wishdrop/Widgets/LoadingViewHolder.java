/*
 * Wraps the loading row's view unchanged; it holds no fields and binds nothing itself.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of the loading row that InfiniteAdapter shows below the rows while more pages can come.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
