/*
 * Shows a single wish with its price, owner avatar, description and like and comment counts, plus
 * buttons for liking, sharing, commenting and shopping. Clicks go to WishDropDetailsPresenter,
 * which calls the web service and answers through the WishDropDetailsView callbacks; those
 * callbacks update the held WishDropModel and redraw through showData. When the model arrives
 * without a user profile, showData first fetches the full wish and draws again once
 * updateWishDropData delivers it. From creation until onDestroy the fragment is registered on the
 * default EventBus. It posts its model after changes and listens for wish, profile and comment
 * updates, including its own posts.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDrop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.CommentLikeTab;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.CommentLikeTabActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim.AnimHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.ExpandableTextViewG;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WishDropDetailsFragment extends BaseFragment<WishDropDetailsPresenter> implements WishDropDetailsView, View.OnClickListener {

    private TextView tvPrice;
    /**
     * Shared by showLoading, hideLoading and the share flow, so hideLoading cancels whichever of
     * them opened a dialog last.
     */
    private ProgressDialog dialog;
    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private ExpandableTextViewG tvDesc;
    private ImageView imgProfilePic;
    private SmartImageView imgWish;
    private ImageView imgShare;
    /**
     * The only source of what is displayed. Fetches and bus events replace it whole, and like
     * changes mutate it in place.
     */
    private WishDropModel wishDropModel;
    private ImageView imgShopping;
    private ImageView imgComment;
    private ImageView imgLike;

    /**
     * The model is only stored here, and initViews reads its image URL, so a model must be passed
     * before the view is created.
     */
    public static WishDropDetailsFragment getInstance(WishDropModel wishDropModel) {
        WishDropDetailsFragment fragment = new WishDropDetailsFragment();
        fragment.setWishData(wishDropModel);
        return fragment;
    }

    private void setWishData(WishDropModel wishDropModel) {
        this.wishDropModel = wishDropModel;
    }

    @Override
    public void updateWishDropData(WishDropModel wishDropModel) {
        // The presenter calls this after a fetch. If the new model still has no profile, showData
        // starts another fetch.
        this.wishDropModel = wishDropModel;
        showData();
    }

    @Override
    public WishDropModel getWishDropModel() {
        return wishDropModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wishdrop_details;
    }

    @Override
    protected void onCreateFragmentG() {
        // The presenter is attached before bus registration; the subscribers skip events while
        // getPresenter returns null.
        injectPresenter(new WishDropDetailsPresenter());
        getPresenter().attachView(this);
        RegEventBus();
    }

    private void RegEventBus() {
        // EventBus throws if the same subscriber registers twice, and this method also runs before
        // every post, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        tvPrice = getParentView().findViewById(R.id.tvPrice);
        tvLikeCount = getParentView().findViewById(R.id.tvLikeCount);
        tvCommentCount = getParentView().findViewById(R.id.tvCommentCount);
        tvDesc = getParentView().findViewById(R.id.tvDesc);
        imgProfilePic = getParentView().findViewById(R.id.imgProfilePic);
        imgShopping = getParentView().findViewById(R.id.imgShopping);
        imgShare = getParentView().findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        imgWish = getParentView().findViewById(R.id.imgWish);
        imgComment = getParentView().findViewById(R.id.imgComment);
        imgLike = getParentView().findViewById(R.id.imgLike);
        imgLike.setOnClickListener(this);
        imgComment.setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        tvLikeCount.setOnClickListener(this);
        imgProfilePic.setOnClickListener(this);
        // The wish image is set once here. Later redraws through showData change text, counts and
        // the avatar, but not this image.
        imgWish.setImageURL(getWishDropModel().getImage());
        showData();
    }

    @Override
    public void showLoading() {
        // Any dialog still open is dismissed first, so repeated calls do not stack progress
        // dialogs.
        if (dialog != null)
            dialog.dismiss();
        dialog = ProgressDialog.show(getActivityG(), "Loading wish", "please wait..");
        dialog.show();
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        // Clearing the field lets showLoading and the share flow open a fresh dialog, and makes
        // repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        super.hideLoading();
    }

    private void showData() {

        // A missing profile sends the model to be fetched in full; showData runs again when
        // updateWishDropData delivers the result.
        if (getWishDropModel().getUserProfile() == null) {
            showLoading();
            getPresenter().updateWishData();
        } else {
            // An empty price hides both the price and the shopping button. A price of "0" is shown
            // as Online and any other value as it stands; only then is the shopping click enabled.
            if (getWishDropModel().getPrice().isEmpty()) {
                tvPrice.setVisibility(View.GONE);
                imgShopping.setVisibility(View.GONE);
            } else {
                if (getWishDropModel().getPrice().equals("0"))
                    tvPrice.setText("Online");
                else
                    tvPrice.setText(getWishDropModel().getPrice());
                imgShopping.setVisibility(View.VISIBLE);
                imgShopping.setOnClickListener(this);
            }
            ImageLoader.getInstance().setRoundImageWithColor(getActivityG(),
                    getWishDropModel().getUserProfile().getProfile_pic(), imgProfilePic, 70,
                    getWishDropModel().getUserProfile().getColor());

            // The literal string "null" is treated like a missing description; any other text is
            // parsed as HTML.
            if (getWishDropModel().getDescription() != null && !getWishDropModel().getDescription().equals("null"))
                tvDesc.setText(Html.fromHtml(getWishDropModel().getDescription()));
            else
                tvDesc.setText("");
            // Counts are shown in parentheses, so a total of 3 appears as (3).
            tvCommentCount.setText("(" + getWishDropModel().getTotalComments() + ")");
            tvLikeCount.setText("(" + getWishDropModel().getTotalLikes() + ")");
            if (getWishDropModel().isLiked())
                imgLike.setImageResource(R.mipmap.ic_like_fill);
            else
                imgLike.setImageResource(R.mipmap.ic_like_empty);
            // Sharing is hidden when the wish's owner id matches the logged-in user's id.
            if (getWishDropModel().getUserProfile().getUserId().equals(getLocalData().getUserid()))
                imgShare.setVisibility(View.GONE);
        }
    }

    @Override
    public void unLikedSuccessfully() {
        // Shows an unlike locally without refetching. The icon, flag and count change here, then
        // the model is posted for other subscribers and for this fragment's own.
        AnimHelper.getInstance().shakeView(imgLike);
        imgLike.setImageResource(R.mipmap.ic_like_empty);
        getWishDropModel().setLiked(false);
        try {
            // Totals are stored as strings, so the value is parsed, decremented and written back,
            // turning "4" into "3". A total that is not numeric leaves the count text unchanged,
            // while the flag and icon still switch.
            getWishDropModel().setTotalLikes(String.valueOf(Integer.parseInt(getWishDropModel().getTotalLikes()) - 1));
            tvLikeCount.setText("(" + getWishDropModel().getTotalLikes() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateWishDataOnOtherclass();
    }

    @Override
    public void likedSuccessfully(String data) {
        AnimHelper.getInstance().shakeView(imgLike);
        imgLike.setImageResource(R.mipmap.ic_like_fill);
        getWishDropModel().setLiked(true);
        try {
            // The same string arithmetic in the other direction: "4" becomes "5" and is shown as
            // (5).
            getWishDropModel().setTotalLikes(String.valueOf(Integer.parseInt(getWishDropModel().getTotalLikes()) + 1));
            tvLikeCount.setText("(" + getWishDropModel().getTotalLikes() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateWishDataOnOtherclass();
        displayError("Liked Successfully");
    }

    /**
     * Registration is checked again before posting. onWishDropUpdated receives this post too;
     * because the ids match, it redraws and fetches the wish again.
     */
    private void updateWishDataOnOtherclass() {
        RegEventBus();
        EventBus.getDefault().post(getWishDropModel());
    }

    @Override
    public void shareButtonClicked() {
        // The dialog's result string chooses the path. "Share" shares the image outside the app,
        // "Cancel" does nothing, and any other result asks the presenter to add the wish to the
        // user's own list. The flag passed says whether the price is empty.
        DialogHelper.getInstance().shareWish(getActivityG(), "WishDrop", getWishDropModel().getPrice().isEmpty(), new CallBackG<String>() {
            @Override
            public void CallBackG(String output) {

                if (output.equals("Share")) {
                    // Stored in the shared dialog field so that hideLoading, which runs when the
                    // image is ready or fails, closes it.
                    dialog = ProgressDialog.show(getActivityG(), "Sharing wish", "please wait..");
                    dialog.show();
                    // Image paths that do not start with http get the app's base URL in front.
                    // Glide decodes the image into a 300 by 300 bitmap target.
                    Glide.with(getActivityG())
                            .load(getWishDropModel().getImage().startsWith("http") ? getWishDropModel().getImage() : "https://web.giftlist.example/app/" + getWishDropModel().getImage())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(300, 300) {

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    hideLoading();
                                    if (resource != null) {
                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                        resource.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                        // ACTION_SEND with EXTRA_STREAM needs a content URI, so
                                        // the bitmap is saved to the media store; insertImage
                                        // returns that URI as a string, or null.
                                        String path = MediaStore.Images.Media.insertImage(
                                                getActivityG().getContentResolver(),
                                                resource,
                                                "Title", null);
                                        // Not stored (for example without storage permission): the link is shared instead.
                                        if (path == null) {
                                            // Calling again with null runs hideLoading once more,
                                            // which does nothing because the field is already
                                            // null, and then takes the link branch.
                                            onResourceReady(null, null);
                                            return;
                                        }

                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("image/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                                        startActivity(Intent.createChooser(share, "Share to"));
                                    } else {
                                        // Used when no image could be loaded or stored: the same
                                        // resolved URL is sent as plain text.
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                                wishDropModel.getImage().startsWith("http") ? wishDropModel.getImage() : "https://web.giftlist.example/app/" + wishDropModel.getImage());
                                        startActivity(Intent.createChooser(shareIntent, "Share link using"));
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // A failed load takes the null path, so the progress dialog
                                    // closes and the link is shared.
                                    onResourceReady(null, null);
                                }
                            });
                } else if (!output.equals("Cancel"))
                    getPresenter().shareWish();
            }
        });
    }

    @Override
    public void wishSharedSuccessfully(String output) {
        // The model is posted from inside the information dialog's callback, not as soon as the
        // server answers.
        DialogHelper.getInstance().showInformation(getActivityG(), getWishDropModel().getWishName() + "- has been added to your list.",
                new CallBackG<String>() {
                    @Override
                    public void CallBackG(String output) {
                        updateWishDataOnOtherclass();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgProfilePic:
                // Tapping the avatar opens a profile only when one is loaded and it belongs to
                // someone other than the logged-in user.
                if (getWishDropModel().getUserProfile() != null && !getWishDropModel().getUserProfile().getUserId().equals(getLocalData().getUserid()))
                    OtherProfileActivity.start(getActivityG(), getWishDropModel().getUserProfile(), imgProfilePic);
                break;
            case R.id.tvLikeCount:
                CommentLikeTabActivity.start(getActivityG(), CommentLikeTab.LIKE, getWishDropModel());
                break;
            // The comment icon and the comment count both open the comments tab; the like count
            // opens the likes tab.
            case R.id.imgComment:
                CommentLikeTabActivity.start(getActivityG(), CommentLikeTab.COMMENT, getWishDropModel());
                break;
            case R.id.tvCommentCount:
                CommentLikeTabActivity.start(getActivityG(), CommentLikeTab.COMMENT, getWishDropModel());
                break;
            // Like, share and shopping go through the presenter, which calls back into the like
            // callbacks or shareButtonClicked.
            case R.id.imgLike:
                getPresenter().likeClicked();
                break;
            case R.id.imgShare:
                getPresenter().shareClicked();
                break;
            case R.id.imgShopping:
                getPresenter().shoppingClicked();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Ends event delivery to match the registration done in onCreateFragmentG.
        UnregEventBus();
        super.onDestroy();
    }

    private void UnregEventBus() {
        // Failures are printed and ignored, so onDestroy still reaches super.onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for wish models posted anywhere. A post with the same wish id
     * replaces the model, redraws it and fetches it again. A different wish by the same owner only
     * hands over its profile, without a redraw. Posts without a wish id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishDropUpdated(WishDropModel wishDropModel) {
        if (getPresenter() != null && wishDropModel.getWishId() != null) {
            if (wishDropModel.getWishId().equals(getWishDropModel().getWishId())) {
                this.wishDropModel = wishDropModel;
                showData();
                getPresenter().updateWishData();
            } else if (wishDropModel.getUserProfile() != null
                    && wishDropModel.getUserProfile().getUserId().equals(getWishDropModel().getUserId()))
                getWishDropModel().setUserProfile(wishDropModel.getUserProfile());
        }
    }

    /**
     * A profile change for this wish's owner triggers a new fetch, because the avatar and its
     * colour come from the profile embedded in the wish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdated(ProfileModel profileModel) {
        if (getPresenter() != null && profileModel.getUserId() != null && getWishDropModel().getUserProfile() != null)
            if (getWishDropModel().getUserProfile().getUserId().equals(profileModel.getUserId())) {
                getPresenter().updateWishData();
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCountUpdated(CommentBus commentBus) {
        // Takes over the model carried by a comment event for this wish and redraws it, so the
        // comment count follows changes made elsewhere.
        if (getPresenter() != null && commentBus.getmWishDropModel().getWishId().equals(getWishDropModel().getWishId())) {
            this.wishDropModel = commentBus.getmWishDropModel();
            showData();
        }
    }
}
