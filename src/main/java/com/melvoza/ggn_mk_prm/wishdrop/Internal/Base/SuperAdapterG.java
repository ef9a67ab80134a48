/*
 * Turns a list into RecyclerView rows with little subclass code. The subclass names a layout, a
 * holder class and how to fill a holder. This adapter inflates each row, builds its holder by
 * reflection and binds the item at that position.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A one-type list: rows are inflated from getLayout() and wrapped in getViewHolder(), which must
 * be a public static holder with a public (View) constructor. The list is kept by reference.
 */
public abstract class SuperAdapterG<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Changes made by the list's owner show only after the owner notifies this adapter.
     */
    private final List<M> list;

    public SuperAdapterG(List<M> list) {
        this.list = list;
    }

    public M getItem(int position) {
        return list.get(position);
    }

    protected abstract void populateViewHolderG(VH viewHolder, M model, int position);

    protected abstract int getLayout();

    protected abstract Class<VH> getViewHolder();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        try {
            // Reflection needs a public (View) constructor; a missing or inaccessible one fails
            // here, when the first row is created, as an IllegalStateException naming the class.
            return getViewHolder().getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + getViewHolder().getName() + "(View)", e);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The position is passed along for rows that depend on their place in the list.
        populateViewHolderG(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
