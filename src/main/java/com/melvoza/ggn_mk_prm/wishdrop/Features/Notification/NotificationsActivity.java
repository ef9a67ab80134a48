/*
 * Screen that lists the user's notifications one page at a time. On create it attaches a
 * NotificationsPresenter, registers for EventBus events and cancels pending requests, and
 * initViews then asks for page 1. Each response hands back the presenter's whole accumulated list.
 * updateNotificationList filters that list by sign-up date and either wraps it in a new adapter or
 * reports the newly appended rows. currSize and pagingIndex record how many rows the adapter knows
 * about and which page comes next, and resetList zeroes both before reloading. Wish, profile and
 * home-navigation events lead to either an in-place row update or a full reload.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Notification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationDrawerBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim.CircularReveal.CircularRevealActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationsActivity extends BaseActivity<NotificationsPresenter>
        implements NotificationsView ,InfiniteAdapter.OnLoadMoreListener{

    private TextView tvNoData;
    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;
    private ProgressBar progressBar;
    /**
     * Count of rows already reported to the adapter; rows in the next response that sit past this
     * index are the new ones.
     */
    int currSize = 0;
    /**
     * Page to request, read by the presenter through getPageNumber; starts at 1, onLoadMore raises
     * it and resetList sets it back.
     */
    int pagingIndex = 1;

    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationsActivity.class);
        context.startActivity(starter);
    }

    /**
     * Builds the intent without starting it, for callers that launch it themselves.
     */
    public static Intent getInstance(Context context) {
        Intent starter = new Intent(context, NotificationsActivity.class);
        return starter;
    }

    /**
     * Launches through CircularRevealActivity, passing the tapped menu view along with the intent.
     */
    public static void start(Context context, View menuView) {
        Intent starter = new Intent(context, NotificationsActivity.class);
        CircularRevealActivity.start(context, starter, menuView);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new NotificationsPresenter());
        getPresenter().attachView(this);

        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Cancels requests still pending when the screen opens, the same call resetList makes
        // before reloading.
        AppController.getInstance().cancelPendingRequests("");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            closeActivity();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void initViews() {
        new Navigator().addBottomFragment(NotificationsActivity.this);
        setupToolbar("Notifications");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityG()));

        tvNoData = findViewById(R.id.tvNoData);

        // First load: getPageNumber returns "1" here, so the presenter shows the progress bar.
        getPresenter().getNotificationList();

    }

    @Override
    public void showLoading() {
        // Looked up on first use, because the presenter can call showLoading or hideLoading before
        // anything else has fetched the bar.
        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }

        progressBar.setVisibility(View.VISIBLE);

        super.showLoading();
    }

    @Override
    public void hideLoading() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }


        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    private void hasData() {
        tvNoData.setVisibility(View.GONE);
    }

    public void noData() {

        tvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getActivityG() {
        return NotificationsActivity.this;
    }

    @Override
    public void updateNotificationList(List<NotificationModel> list) {

        //filter out data as per user signUp date
        for (Iterator<NotificationModel> it = list.iterator(); it.hasNext(); ) {
            // Removing through the iterator edits the presenter's list in place, so filtered
            // entries leave its data too and positions stay aligned with the adapter. An entry
            // whose date fails to parse is kept.
            NotificationModel notificationModel = it.next();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date serverDate = sdf.parse(notificationModel.getDate_time());
                Date signUpDate = sdf.parse(getLocalData().getSignUpDate());

                if (serverDate.before(signUpDate))
                    it.remove();

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }


        // The first response creates the adapter over this same list object. Later responses only
        // report the range past currSize, e.g. currSize 10 and a list of 17 gives
        // moreDataLoaded(10, 7).
        if (notificationAdapter == null) {
            notificationAdapter = new NotificationAdapter(getActivityG(), list);
            notificationAdapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(notificationAdapter);
        } else {
            notificationAdapter.moreDataLoaded(currSize, list.size() - currSize);
        }

        // An empty list shows the no-data text and leaves currSize and the load-more flag
        // unchanged.
        if (list.isEmpty()) {
            noData();
        } else {
            // Loading continues only if this response added more than nine rows. For example, with
            // currSize 10 and a list of 20 the 10 new rows give true, and currSize becomes 20; 9
            // or fewer new rows stop further loading.
            notificationAdapter.setShouldLoadMore(((list.size() - currSize) > 9) ? true : false);
            currSize = list.size();
            hasData();
        }

    }

    @Override
    public String getPageNumber() {
        return String.valueOf(pagingIndex);
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request, because getApiPath reads the page number while
        // the request is being built.
        pagingIndex++;
        getPresenter().getNotificationList();
    }


    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void resetList() {
        // Order matters. Pending requests are cancelled so an in-flight response is not appended,
        // the counters go back to 1 and 0, and the presenter's list is emptied and the adapter
        // told before page 1 is fetched again.
        AppController.getInstance().cancelPendingRequests("");
        pagingIndex = 1;
        currSize = 0;
        getPresenter().clearList();

        if (notificationAdapter != null) {
            notificationAdapter.notifyDataSetChanged();
        }

        getPresenter().getNotificationList();
    }

    @Override
    public void notifyDataUpdated(int position) {
        if (notificationAdapter != null) {
            notificationAdapter.notifyItemChanged(position);
        }
    }

    //eventbus receivers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishNotified(WishDropModel wishDropModel) {
        // Delivered on the main thread, so the presenter can edit the list and redraw rows
        // directly.
        getPresenter().onDataUpdatedWish(wishDropModel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileNotified(ProfileModel profileModel) {
        // onDataUpdated calls resetList whatever the id, so any profile change reloads the list
        // from page 1.
        getPresenter().onDataUpdated(profileModel.getUserId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationHome(NavigationDrawerBus navigationDrawerBus) {
        // Returning home clears the notification badge count, then reloads the list from page 1.
        BadgeHelper.NOTIFICATION_BADGE.resetCountG(getActivityG());
        getPresenter().onDataUpdated("");
    }

}
