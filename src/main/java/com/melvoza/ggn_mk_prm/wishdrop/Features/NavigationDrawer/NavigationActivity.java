/*
 * Hosts the app's main screen: a side drawer whose menu swaps fragments into one container, a
 * custom toolbar title, and a bell icon in the action bar. onCreate registers the activity on
 * EventBus, then builds the toolbar, drawer and home fragment, fills the drawer header from
 * SharedPrefHelper and sets the badge counts. Other screens post NavigationDrawerBus events, and
 * onDrawerUpdated reruns the header and badge refresh on the main thread. showNotification and
 * drawableResourceId are shared state read only by onCreateOptionsMenu, so each change is followed
 * by supportInvalidateOptionsMenu to rebuild the menu. Logout calls a web API and clears local
 * data only when that call succeeds.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat.RecentChatFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FollowUs.FollowUs;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Friends.FriendsListFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap.HomeFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Notification.NotificationsActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.MyProfile.MyProfile;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Settings.SettingsFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.ListWishDropTabFragment;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BadgeViewG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private TextView tvTitle;
    private Navigator navigator;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private TextView tvHeaderName;
    private ImageView imageViewHeader;

    /**
     * Controls whether onCreateOptionsMenu shows the bell; only the home and lists entries set it
     * back to true.
     */
    boolean showNotification = true;
    private BadgeViewG nav_messages, nav_friends, nav_lists;
    /**
     * Icon for the bell, chosen from the stored notification count in setMenuCounter.
     */
    private int drawableResourceId = R.mipmap.ic_no_notification;

    /**
     * Launches this activity with CLEAR_TOP and then calls UtillsG.finishAll; all system
     * notifications are cancelled 50 ms later on the calling thread's Looper. new Handler() needs
     * a Looper on the calling thread, and if it throws, the catch lets the launch go ahead without
     * cancelling notifications.
     */
    public static void start(final Context context) {
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.cancelAll();
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent starter = new Intent(context, NavigationActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
        UtillsG.finishAll(context);
    }

    /**
     * Builds the same CLEAR_TOP intent as start but leaves launching to the caller, without
     * cancelling notifications or calling finishAll.
     */
    public static Intent getInstance(final Context context) {
        Intent starter = new Intent(context, NavigationActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return starter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_navigtation);
        //so that this sets data when updated from other activities
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Order matters: the drawer toggle in init needs the toolbar field, setHeaderData needs
        // the header views found in init, and setMenuCounter needs navigationView.
        setupToolBar();
        init();
        setHeaderData();
        setMenuCounter();
    }

    @Override
    public void onDestroy() {
        // The unregister is wrapped so a failure there still reaches super.onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With the bell turned off, nothing is inflated and the action bar menu stays empty.
        if (showNotification) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_bell, menu);
            MenuItem item = menu.findItem(R.id.notification);
            // drawableResourceId holds whatever setMenuCounter last chose, so the icon reflects
            // the count at the time the menu was rebuilt.
            item.setIcon(drawableResourceId);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.notification) {
            // Falls through to super afterwards, so default item handling still runs.
            NotificationsActivity.start(NavigationActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is blanked so that only the custom toolbar_title view shows the
        // screen name.
        getSupportActionBar().setTitle("");
    }


    private void init() {
        navigator = new Navigator();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Syncs the drawer indicator icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // At startup the home item is checked and HomeFragment loaded directly, since no item
        // selection has happened yet.
        navigationView.setCheckedItem(R.id.nav_home);
        navigator.replaceFragment(getActivityG(), R.id.layoutContainer, new HomeFragment());
        navigator.addBottomFragment(getActivityG());
        setTitle(NavigationScreens.HOME);

        View headerView = navigationView.getHeaderView(0);
        // Opening the profile from the header hides the bell; the menu is rebuilt so the change
        // shows at once.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotification = false;
                navigator.replaceFragment(getActivityG(), R.id.layoutContainer, new MyProfile());
                setTitle(NavigationScreens.PROFILE);
                supportInvalidateOptionsMenu();
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        imageViewHeader = headerView.findViewById(R.id.imageView);
        tvHeaderName = headerView.findViewById(R.id.tvName);
    }

    private void setHeaderData() {
        // Photo URL, name and colour all come from shared preferences, so the header shows
        // whatever was last saved locally.
        ImageLoader.getInstance().setRoundImageWithColorWithPlaceHolder(getActivityG(), getLocalData().getPhotoUrl(), imageViewHeader, 100, getLocalData().getcolor());
        tvHeaderName.setText(getLocalData().getName());
    }

    /**
     * A new helper is created on every call; no instance is cached in the activity.
     */
    private SharedPrefHelper getLocalData() {
        return new SharedPrefHelper(getActivityG());
    }

    /**
     * The title view is looked up on first use and reused after that.
     */
    private void setTitle(String title) {
        if (tvTitle == null) {
            tvTitle = findViewById(R.id.toolbar_title);
        }
        tvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it asks before exiting, and finish runs only
        // from the dialog's callback.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            DialogHelper.getInstance().showWithActionButton(getActivityG(), "Exit", "Do you want to exit from Wish Drop ?", new CallBackG<String>() {
                @Override
                public void CallBackG(String output) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Pending network requests are cancelled before the screen changes. The bell is hidden by
        // default, so every entry except home and lists, including invite and logout, leaves it
        // off.
        AppController.getInstance().cancelPendingRequests("");
        showNotification = false;
        // Handle navigation view item clicks here.


        switch (item.getItemId()) {
            case R.id.nav_home:
                showNotification = true;
                setTitle(NavigationScreens.HOME);
                navigator.replaceFragment(getActivityG(), R.id.layoutContainer, new HomeFragment());
                break;
            case R.id.nav_lists:
                showNotification = true;
                // Opening a section resets its badge counter through BadgeHelper.
                BadgeHelper.WISH_LIST_BADGE.resetCountG(getActivityG());
                setTitle(NavigationScreens.LISTS);
                navigator.replaceFragment(this, R.id.layoutContainer, ListWishDropTabFragment.getInstanceWish(""));
                break;
            case R.id.nav_friends:
                BadgeHelper.FRIEND_LIST_BADGE.resetCountG(getActivityG());
                setTitle(NavigationScreens.FRIENDS);
                navigator.replaceFragment(this, R.id.layoutContainer, FriendsListFragment.getInstance(getLocalData().getUserid()));
                break;
            case R.id.nav_messages:
                BadgeHelper.CHAT_BADGE.resetCountG(getActivityG());
                setTitle(NavigationScreens.MESSAGES);
                navigator.replaceFragment(this, R.id.layoutContainer, RecentChatFragment.getInstance());
                break;
            case R.id.nav_settings:
                setTitle(NavigationScreens.SETTINGS);
                navigator.replaceFragment(this, R.id.layoutContainer, new SettingsFragment());
                break;
            case R.id.nav_invite:
                // Invite opens the Google invite flow for result with request code 404 and leaves
                // the current fragment and title unchanged.
                Intent intent = new AppInviteInvitation.IntentBuilder("Invite for WishDrop")
                        .setEmailSubject("Join the Wish Drop.")
                        .setEmailHtmlContent("Join the Wish Drop.")
                        .setMessage("http://www.app-site.example/beta.html")
                        .setDeepLink(Uri.parse("http://www.app-site.example/beta.html"))
                        .build();
                startActivityForResult(intent, 404);
                break;
            case R.id.nav_followus:
                setTitle(NavigationScreens.FOLLOW_US);
                navigator.replaceFragment(this, R.id.layoutContainer, new FollowUs());
                break;
            case R.id.nav_logout:
                // Logout asks for confirmation, then sends a GET with the stored user id; local
                // state is cleared only in OnSuccess.
                DialogHelper.getInstance().showWithAction(getActivityG(), "Are you sure you want to logout ?", new CallBackG<String>() {
                    @Override
                    public void CallBackG(String output) {
                        new ApiManager(getActivityG()) {
                            @Override
                            protected String getApiPath() {
                                return "https://web.app-site.example/app/api.php?action=logout&user_id=" + getLocalData().getUserid();
                            }

                            @Override
                            protected void OnSuccess(Object output) {
                                try {
                                    // Facebook logout runs only when both a token and a profile
                                    // exist; any exception is printed so the local logout still
                                    // happens.
                                    if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                                        LoginManager.getInstance().logOut();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getLocalData().logOut();
                                SplashActivity.start(NavigationActivity.this);

                            }

                            @Override
                            protected void OnError(String error) {
                                // On failure the error is shown as a toast and the user stays
                                // logged in.
                                UtillsG.showToast(error, getActivityG(), true);
                            }
                        }.executeGet();
                    }
                });
                break;
        }
        // Runs after every item so the bell matches the showNotification value just set.
        supportInvalidateOptionsMenu();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected drawer entry.
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerUpdated(NavigationDrawerBus navigationDrawerBus) {
        // The header is refreshed only when the event asks for it, but badge counts are refreshed
        // on every event.
        if (navigationDrawerBus.isHeaderUpdated()) {
            setHeaderData();
        }
        setMenuCounter();
    }


    /**
     * Fetches each badge view once from its menu item's action view, caches it and styles it, then
     * on every call sets the counts from shared preferences. It also picks the bell icon, for
     * example a stored notification count of 3 gives ic_notification and 0 gives
     * ic_no_notification.
     */
    private void setMenuCounter() {
        //messages
        if (nav_messages == null) {
            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.findItem(R.id.nav_messages);
            nav_messages = (BadgeViewG) menuItem.getActionView();
            nav_messages.setBackgroundColor(ContextCompat.getColor(getActivityG(), R.color.colorAccent));
            nav_messages.setTextColor(ContextCompat.getColor(getActivityG(), R.color.White));
        }
        nav_messages.setBadgeCount(getLocalData().getBadgeCountMessage());

        //friends
        if (nav_friends == null) {
            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.findItem(R.id.nav_friends);
            nav_friends = (BadgeViewG) menuItem.getActionView();
            nav_friends.setBackgroundColor(ContextCompat.getColor(getActivityG(), R.color.colorAccent));
            nav_friends.setTextColor(ContextCompat.getColor(getActivityG(), R.color.White));
        }
        nav_friends.setBadgeCount(getLocalData().getBadgeCountFriends());

        //lists
        if (nav_lists == null) {
            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.findItem(R.id.nav_lists);
            nav_lists = (BadgeViewG) menuItem.getActionView();
            nav_lists.setBackgroundColor(ContextCompat.getColor(getActivityG(), R.color.colorAccent));
            nav_lists.setTextColor(ContextCompat.getColor(getActivityG(), R.color.White));
        }
        nav_lists.setBadgeCount(getLocalData().getbadgeCountWishList());

        //notification bell
        if (getLocalData().getBadgeCountNotification() > 0) {
            drawableResourceId = R.mipmap.ic_notification;
        } else {
            drawableResourceId = R.mipmap.ic_no_notification;
        }

        // Forces onCreateOptionsMenu to run again so the new icon is applied.
        supportInvalidateOptionsMenu();
    }

    /**
     * Returns the activity itself as the Context passed to helpers, dialogs and the navigator.
     */
    private Context getActivityG() {
        return this;
    }
}
