/*
 * Shows the stored stickers in a grid and reports taps and the close button through a
 * StickerCallBack. When nothing is stored yet it downloads stickers with UpdateStickers, and once
 * they are saved it detaches and reattaches itself so onCreateView runs again and builds the grid
 * from storage. The callback is set only by getInstanceWithCallBack; a fragment built with the
 * plain constructor has none, and taps and close are ignored.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.SuperAdapterG;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;

public class StickerFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private StickerCallBack stickerCallBack;
    private ImageButton btnClose;

    public static StickerFragment getInstanceWithCallBack(StickerCallBack stickerCallBack) {
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.setCallBack(stickerCallBack);
        return stickerFragment;
    }

    public StickerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        // Three spans with horizontal orientation give three rows that scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false));
        // Stickers are read from storage twice, once for this emptiness test and once for the
        // adapter.
        if (!StickerHelper.getInstance().getStickers(getActivity()).isEmpty()) {
            recyclerView.setAdapter(new SuperAdapterG<StickerModel, MyViewHolderG>(StickerHelper.getInstance().getStickers(getActivity())) {
                @Override
                protected void populateViewHolderG(MyViewHolderG viewHolder, final StickerModel model, int position) {
                    viewHolder.imgSticker.setStickerImage(model.getSticker());
                    viewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (stickerCallBack != null) {
                                stickerCallBack.onStickerClick(model);
                            }
                        }
                    });
                }

                @Override
                protected int getLayout() {
                    return R.layout.inflator_sticker;
                }

                @Override
                protected Class<MyViewHolderG> getViewHolder() {
                    return MyViewHolderG.class;
                }
            });
        } else {
            // Once the stickers are saved, the panel is built again, now with them.
            new UpdateStickers(getActivity()) {
                @Override
                protected void OnSuccess(Object output) {
                    super.OnSuccess(output);
                    // The isAdded check skips the rebuild if the fragment has already gone; the
                    // emptiness check stops a loop of download and rebuild when nothing was saved.
                    // commitAllowingStateLoss lets the rebuild commit even after state has been
                    // saved.
                    if (isAdded() && !StickerHelper.getInstance().getStickers(getActivity()).isEmpty())
                        getFragmentManager().beginTransaction().detach(StickerFragment.this)
                                .attach(StickerFragment.this).commitAllowingStateLoss();
                }
            }.executeGet();
        }
        return view;
    }


    public void setCallBack(StickerCallBack stickerCallBack) {
        this.stickerCallBack = stickerCallBack;
    }

    @Override
    public void onClick(View view) {
        // Only btnClose is registered with this listener.
        switch (view.getId()) {
            case R.id.btnClose:
                if (stickerCallBack != null) {
                    stickerCallBack.onClose();
                }
                break;
        }
    }

    /**
     * Holds a cell's sticker image and the whole cell, which takes the tap.
     */
    public static class MyViewHolderG extends RecyclerView.ViewHolder {
        SmartImageView imgSticker;
        View view;

        public MyViewHolderG(View itemView) {
            super(itemView);
            imgSticker = itemView.findViewById(R.id.imgSticker);
            view = itemView;
        }
    }
}
