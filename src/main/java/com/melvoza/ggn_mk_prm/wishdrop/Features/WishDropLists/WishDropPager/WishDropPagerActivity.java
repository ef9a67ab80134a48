/*
 * Shows a swipeable pager over the shared item list held by AppController, opened at the tapped
 * position. The launchers put the position, the page number, a DataFrom source and, for feeds, an
 * API path into the intent. initViews reads these extras, builds the adapter over AppController's
 * list and sends page changes to the presenter, choosing wish-drop or feed paging by the "data2"
 * extra. The presenter calls back to advance pageNumber, append new items, set the toolbar titles
 * and set the current item. The current item's owner decides whether the delete and edit menu or
 * the report menu is shown.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop.DropWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.PagerTransformation.AnimatedViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WishDropPagerActivity extends BaseActivity<WishDropPagerPresenter> implements WishDropPagerView {

    private AnimatedViewPager viewPager;
    private AnimatedViewPagerAdapter adapter;
    /**
     * Index into AppController's list of the item opened first.
     */
    private int selectedPosition;
    /**
     * Last page requested. The presenter compares it times 10 with the list size, and
     * incrementPageNumber raises it before each request.
     */
    private int pageNumber;
    /**
     * True when the current item's user id equals the local user's id. It picks the menu in
     * onCreateOptionsMenu.
     */
    private boolean myWish;
    private TextView tvTitle;
    private TextView tvDate;
    /**
     * Item on screen, read by the menu, the delete toast, report and edit. It stays null until
     * initViews finds a non-empty list.
     */
    WishDropModel currentWish;

    /**
     * This launcher sets no "url" extra and marks the source as WISH_DROP.
     */
    public static void start(Context context, int dataPosition, int pageNumber, View titleView, View dateView) {
        Intent starter = new Intent(context, WishDropPagerActivity.class);
        starter.putExtra("data", dataPosition);
        starter.putExtra("page_number", pageNumber);
        starter.putExtra("data2", DataFrom.WISH_DROP);
        UtillsG.startTransition((Activity) context, starter,titleView,dateView);
    }

    /**
     * The two feed launchers differ only in the "url" extra, which getFeedsAPIpath returns and the
     * presenter extends with user and page parameters.
     */
    public static void startMyFeeds(Context context, int dataPosition, int pageNumber, View view) {
        Intent starter = new Intent(context, WishDropPagerActivity.class);
        starter.putExtra("data", dataPosition);
        starter.putExtra("page_number", pageNumber);
        starter.putExtra("data2", DataFrom.FEEDS);
        starter.putExtra("url", "https://web.feeds-host.example/app/api.php?feed=get_my_feeds");
        UtillsG.startTransition((Activity) context, starter,view);
    }

    public static void startAllFeeds(Context context, int dataPosition, int pageNumber, View view) {
        Intent starter = new Intent(context, WishDropPagerActivity.class);
        starter.putExtra("data", dataPosition);
        starter.putExtra("page_number", pageNumber);
        starter.putExtra("data2", DataFrom.FEEDS);
        starter.putExtra("url", "https://web.feeds-host.example/app/api.php?feed=get_all_feeds");
        UtillsG.startTransition((Activity) context, starter,view);
    }

    /**
     * Opens at position 0 with page 0 and no "data2", so page changes default to WISH_DROP paging.
     * No shared-element transition is used.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, WishDropPagerActivity.class);
        starter.putExtra("data", 0);
        starter.putExtra("page_number", 0);
        context.startActivity(starter);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wishdrop_pager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        // The owner gets delete and edit, and edit is removed whenever the item has a non-empty
        // price.
        if (myWish) {
            menuInflater.inflate(R.menu.menu_delete_edit, menu);
            if (!currentWish.getPrice().isEmpty())
                menu.removeItem(R.id.edit);
        } else {
            menuInflater.inflate(R.menu.menu_report , menu);
        }
        return true;
    }

    @Override
    public void wishDeleted() {

        // An empty price is taken to mean a drop, the same rule used for the report label.
        if (currentWish.getPrice().equals(""))
        UtillsG.showToast("Drop deleted successfully"
                ,getActivityG(),true);
        else
            UtillsG.showToast("Wish deleted successfully"
                    ,getActivityG(),true);
        EventBus.getDefault().post(new WishDropModel());
        finish();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.report)
            getPresenter().reportWish(currentWish.getPrice().isEmpty()?"Drop":"Wish");
        else if (item.getItemId() == R.id.edit) {
            // Edit hands the current item to the editor and closes the pager.
            DropWishActivity.start(getActivityG(), currentWish);
            finish();
        }else if (item.getItemId() == R.id.delete)
            getPresenter().deleteWish();

        else if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    @Override
    protected void onCreateActivityG() {
        // The presenter is injected and attached here, and initViews and the page listener reach
        // it through getPresenter().
        injectPresenter(new WishDropPagerPresenter());
        getPresenter().attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initViews() {

        // Missing extras fall back to position 0 and page 1.
        selectedPosition = getIntent().getIntExtra("data", 0);
        pageNumber = getIntent().getIntExtra("page_number", 1);
        new Navigator().addBottomFragment(this);
        setupToolbarG("", "");

        viewPager = findViewById(R.id.viewPager);

        if (AppController.getInstance().getWishDropList() == null) {
            finish();
        }
        adapter = new AnimatedViewPagerAdapter(getSupportFragmentManager(), AppController.getInstance().getWishDropList());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedPosition);
        // Posted to this thread's message queue, so the titles are set after initViews returns. It
        // reads the list again and guards against null or empty at that time.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (AppController.getInstance().getWishDropList()!=null && AppController.getInstance().getWishDropList().size() > 0)
                    updateTitles(AppController.getInstance().getWishDropList().get(selectedPosition).getWishName(),
                            AppController.getInstance().getWishDropList().get(selectedPosition).getStartDate());
            }
        });

        if (AppController.getInstance().getWishDropList()!=null && AppController.getInstance().getWishDropList().size() > 0) {
            getPresenter().setWishId(AppController.getInstance().getWishDropList().get(selectedPosition).getWishId());
            // myWish and currentWish must be set before supportInvalidateOptionsMenu rebuilds the
            // menu from them.
            myWish = AppController.getInstance().getWishDropList().get(selectedPosition).getUserId().equals(getLocalData().getUserid());
            currentWish=AppController.getInstance().getWishDropList().get(selectedPosition);
        }
        supportInvalidateOptionsMenu();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (AppController.getInstance().getWishDropList() == null) {
                    return;
                }

                // An absent extra counts as WISH_DROP, so only the feed launchers reach
                // onPageSelectedFeed.
                if (getIntent().getIntExtra("data2", DataFrom.WISH_DROP) == DataFrom.WISH_DROP) {
                    getPresenter().onPageSelected(position);
                } else {
                    getPresenter().onPageSelectedFeed(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void incrementPageNumber() {
        pageNumber++;
    }

    @Override
    public void updateAdapter(List<WishDropModel> outputList) {


        // Items already in the shared list are skipped, as decided by contains on WishDropModel.
        // For example, if the list holds A and B and the response is A and C, only C is appended.
        List<WishDropModel> notDuplicate = new ArrayList<>();
        for (WishDropModel wishDropModel : outputList) {
            if (AppController.getInstance().getWishDropList()!=null && !AppController.getInstance().getWishDropList().contains(wishDropModel)) {
                notDuplicate.add(wishDropModel);
            }
        }
        if (AppController.getInstance().getWishDropList()!=null) {
            AppController.getInstance().getWishDropList().addAll(notDuplicate);
        }
        // The adapter is notified even when nothing was appended.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Hides the action bar's own title and looks up the custom title and date views. This must run
     * before any updateTitles call, which writes to those views.
     */
    public void setupToolbarG(String title,String date) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvDate = toolbar.findViewById(R.id.tvDate);

        updateTitles(title,date);


    }

    @Override
    public void updateTitles(String title,String date) {

        tvDate.setText(date);
        tvTitle.setText(title);

        tvTitle.setSelected(title.length() > 15);


    }

    @Override
    public Context getActivityG() {
        return this;
    }


    @Override
    public void setCurrentWishDrop(WishDropModel currentWishDrop) {
        this.currentWish = currentWishDrop;
        myWish = currentWishDrop.getUserId().equals(getLocalData().getUserid());
        supportInvalidateOptionsMenu();
    }

    @Override
    public String getFeedsAPIpath() {
        // Appending "" turns a missing extra into the text "null", never a Java null.
        return getIntent().getStringExtra("url")+"";
    }




    /**
     * Values of the "data2" extra: FEEDS is 0 and WISH_DROP is 1.
     */
    public static @interface DataFrom {

        int FEEDS = 0, WISH_DROP = 1;
    }

}
