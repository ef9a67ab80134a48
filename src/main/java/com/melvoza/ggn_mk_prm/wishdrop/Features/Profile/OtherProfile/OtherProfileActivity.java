/*
 * Shows another user's profile and lets the viewer befriend, message, report or browse that user.
 * The profile arrives as a Parcelable extra under "data". initViews reads it, and showData either
 * fills the screen or, when the name is missing, shows a dialog and asks OtherProfilePresenter to
 * fetch the full profile, which returns through updateProfileData into showData again.
 * Friend-button clicks go to the presenter, which updates the shared profileModel and calls back
 * setButtonText, showHideRejectButton and shakeAddButton. The activity is registered on the
 * default EventBus from creation to destruction, except while shakeAddButton posts its own events,
 * and it refetches on profile or wish events.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockStatus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.ChatActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like.LikeBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Friends.FriendsListActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropListActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim.AnimHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherProfileActivity extends BaseActivity<OtherProfilePresenter> implements OtherProfileView, View.OnClickListener {

    private Button btnAddFriend, btnRejectFriend;
    private TextView tvFriends, tvMessage, tvLists;
    private TextView tvWishCount, tvDropCount;
    private EditText edDate;
    /**
     * Profile on screen. updateProfileData replaces it whole, and the presenter's friend callbacks
     * change it in place, so getOtherUserData returns the latest state.
     */
    private ProfileModel profileModel;
    private TextView edBio;
    /**
     * Set only by showLoading; hideLoading cancels it and clears it to null.
     */
    private ProgressDialog dialog;

    /**
     * The data argument must implement Parcelable, since the cast throws ClassCastException
     * otherwise; initViews reads it back under the same "data" key.
     */
    public static <T> void start(Context context, T data) {
        Intent starter = new Intent(context, OtherProfileActivity.class);
        starter.putExtra("data", (Parcelable) data);
        context.startActivity(starter);
    }

    /**
     * Same as start, but launches through UtillsG.startTransition with view v, so context must be
     * an Activity.
     */
    public static <T> void start(Context context, T data, View v) {
        Intent starter = new Intent(context, OtherProfileActivity.class);
        starter.putExtra("data", (Parcelable) data);
        UtillsG.startTransition((Activity) context, starter, v);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_other_profile;
    }

    @Override
    protected void onCreateActivityG() {
        // The event handlers call getPresenter(), so the presenter is injected and attached before
        // the bus is registered.
        injectPresenter(new OtherProfilePresenter());
        getPresenter().attachView(this);
        registerBus();
    }

    private void registerBus() {
        // EventBus throws if the same subscriber registers twice, so this check lets
        // shakeAddButton re-register without error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void showLoading() {
        // A new dialog is created on each call; hideLoading is the only place it is dismissed.
        dialog = ProgressDialog.show(getActivityG(), "Loading profile", "please wait..");
        dialog.show();
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        super.hideLoading();
    }

    @Override
    public void initViews() {
        // Read before showData, because showData and the presenter reach this model through
        // getOtherUserData.
        profileModel = getIntent().getParcelableExtra("data");
        new Navigator().addBottomFragment(this);

        findViewById(R.id.wishes).setOnClickListener(this);
        findViewById(R.id.drops).setOnClickListener(this);
        edDate = findViewById(R.id.edDate);
        edBio = findViewById(R.id.edBio);
        tvWishCount = findViewById(R.id.tvWishCount);
        tvDropCount = findViewById(R.id.tvDropCount);

        tvFriends = findViewById(R.id.tvFriends);
        tvFriends.setOnClickListener(this);

        tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setOnClickListener(this);

        tvLists = findViewById(R.id.tvLists);
        tvLists.setOnClickListener(this);

        btnAddFriend = findViewById(R.id.btnAddFriend);
        btnRejectFriend = findViewById(R.id.btnRejectFriend);
        btnAddFriend.setOnClickListener(this);
        btnRejectFriend.setOnClickListener(this);


        showData(profileModel);
    }

    @Override
    public void showHideRejectButton(boolean show) {
        btnRejectFriend.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setButtonText(String text) {
        btnAddFriend.setText(text);
    }

    private void showData(ProfileModel profileModel) {
        // A user id of "10000000" or an empty id closes the screen; getUserId must not be null
        // here, since equals is called on it.
        if (profileModel.getUserId().equals("10000000") || profileModel.getUserId().equals(""))
            finish();
        // A missing name marks a partial profile. The full one is fetched, and it comes back
        // through updateProfileData, which calls this method again.
        if (profileModel.getName() == null) {
            showLoading();
            getPresenter().updateOtherUserData();
        } else {
            hideLoading();
            setupToolbar(profileModel.getName());
            // The field is disabled again after the text is set, so the date stays read-only.
            edDate.setEnabled(true);
            edDate.setText(profileModel.getDob());
            edDate.setEnabled(false);
            edBio.setText(profileModel.getBio());
            // The presenter derives the friend button's label and the reject button's visibility
            // from the is_friend code.
            getPresenter().setFriedButtonText(profileModel.getIs_friend());
            ImageLoader.getInstance().setRoundImageWithColor(getActivityG(), profileModel.getProfile_pic(), findViewById(R.id.imgProfilePic), 200, profileModel.getColor());


            tvWishCount.setText(profileModel.getWishcount());
            tvDropCount.setText(profileModel.getDropcount());
            tvWishCount.requestFocus();

            // If the shown id equals the locally stored user id, the screen closes, so the viewer
            // never sees their own profile here.
            if (getLocalData().getUserid().equals(profileModel.getUserId())) {
                finish();
            }


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every item is reported as handled by returning true, including items that match neither
        // branch.
        if (item.getItemId() == R.id.report) {
            getPresenter().reportUser();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The presenter uses this as the Context for its requests, dialogs and toasts.
     */
    @Override
    public Context getActivityG() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The wishes tile and tvLists both open the list with true; only the drops tile passes
            // false.
            case R.id.wishes:
                WishDropListActivity.start(getActivityG(), getOtherUserData(), true);

                break;

            case R.id.drops:
                WishDropListActivity.start(getActivityG(), getOtherUserData(), false);

                break;
            case R.id.tvLists:
                WishDropListActivity.start(getActivityG(), getOtherUserData(), true);

                break;
            case R.id.tvMessage:
                // BLOCKED_BY_OTHER and BLOCKED_BY_ME each block chat with their own message, and any other
                // value opens chat. getIs_blocked must not return null, since equals is called on
                // it.
                if (profileModel.getIs_blocked().equals(BlockStatus.BLOCKED_BY_OTHER)) {
                    UtillsG.showToast("You are blocked by " + profileModel.getName(), getActivityG(), true);
                } else if (profileModel.getIs_blocked().equals(BlockStatus.BLOCKED_BY_ME)) {
                    UtillsG.showToast("You have blocked " + profileModel.getName(), getActivityG(), true);
                } else {

                    ChatActivity.start(getActivityG(), getOtherUserData());
                }

                break;
            // Opens the friend list of the shown user, not of the local user.
            case R.id.tvFriends:
                FriendsListActivity.start(getActivityG(), getOtherUserData().getUserId());
                break;
            // Both friend buttons hand off to the presenter, which picks the request from the
            // current is_friend code.
            case R.id.btnAddFriend:
                getPresenter().onAddButtonClick();
                break;
            case R.id.btnRejectFriend:
                getPresenter().onRejectButtonClick();
                break;

        }

    }


    @Override
    public void shakeAddButton() {
        // Unregister while posting so this screen does not react to its own updates
        unRegisterBus();
        AnimHelper.getInstance().shakeView(btnAddFriend);

        // Three events tell other screens about the change: a LikeBus with an empty first argument
        // and the user's id, the profile itself, and a WishDropModel with an empty wish id that
        // carries the profile.
        EventBus.getDefault().post(new LikeBus("", getOtherUserData().getUserId()));

        EventBus.getDefault().post(getOtherUserData());
        WishDropModel model = new WishDropModel();
        model.setWishId("");
        model.setUserProfile(getOtherUserData());
        EventBus.getDefault().post(model);

        // Re-registers so that later profile and wish events from elsewhere still trigger a
        // refetch.
        registerBus();
    }

    @Override
    public ProfileModel getOtherUserData() {
        return profileModel;
    }

    @Override
    public void updateProfileData(ProfileModel profileModel) {
        // The new model replaces the old one before showData runs, so later friend clicks use the
        // server's is_friend value.
        this.profileModel = profileModel;
        showData(profileModel);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no further events reach this activity.
        unRegisterBus();
        super.onDestroy();
    }

    private void unRegisterBus() {
        // Failures are printed and swallowed, so onDestroy still reaches super.onDestroy and
        // shakeAddButton still re-registers.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdated(ProfileModel profileModel) {
        // The null check guards equals, and only events for the user on screen trigger a refetch.
        // For example, an event for user 42 while user 7 is shown is ignored.
        if (profileModel.getUserId()!=null && profileModel.getUserId().equals(getOtherUserData().getUserId())) {
            getPresenter().updateOtherUserData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishUpdated(WishDropModel wishDropModel) {
        // A change to any wish or drop, from any user, refetches the profile so that the counts
        // shown stay current.
        getPresenter().updateOtherUserData();
    }
}
