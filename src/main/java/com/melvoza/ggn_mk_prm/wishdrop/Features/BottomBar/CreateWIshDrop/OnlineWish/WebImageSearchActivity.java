/*
 * Lets the user pick a wish image from a web page. The page named by the EXTRA_TEXT extra loads in
 * a WebView, and every resource URL it fetches that contains an image extension is collected into
 * a list shown in a two-column staggered grid. Tapping a grid image returns its ImageSearchModel
 * under the "data" extra with RESULT_OK, while the toolbar home button returns RESULT_CANCELED.
 * The list and RecyclerView fields are shared between onCreate and the WebViewClient callbacks, so
 * onCreate creates both before loading the URL.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.SuperAdapterG;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class WebImageSearchActivity extends AppCompatActivity {

    private static final String TAG = "WebImageSearchActivity";
    private List<ImageSearchModel> imageSearchModelList;
    private RecyclerView recyclerList;

    /**
     * The context must be an Activity, since it is cast for startActivityForResult. Request code
     * 505 is what OnlineWishPresenter checks for.
     */
    public static void startForResult(Context context, String webUrl) {
        Intent intent = new Intent(context, WebImageSearchActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, webUrl);
        ((Activity) context).startActivityForResult(intent, 505);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_image_search);
        settingActionBar();
        imageSearchModelList = new ArrayList<>();

        recyclerList = findViewById(R.id.recyclerList);
        recyclerList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        WebView webview = findViewById(R.id.webview);
        // Clears the cache, including disk files, before loading the page.
        webview.clearCache(true);
        webview.loadUrl(url);
        setWebClient(webview);
    }

    private void settingActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Select Wish Image");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Replies with the launching intent and RESULT_CANCELED, which OnlineWishPresenter
            // answers by finishing the create screen.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setWebClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links wrapped around images are not followed
                WebView.HitTestResult result = view.getHitTestResult();
                if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from handling the URL itself. Other links are
                // reloaded inside this same view, and a tap on a linked image leaves the page
                // where it is.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.wtf(TAG, url);
                // A plain substring test, so "photo.jpg?w=200" matches, and a URL fetched twice is
                // added twice.
                if (url.contains(".png") || url.contains(".jpg")
                        || url.contains(".jpeg") || url.contains(".gif")) {
                    imageSearchModelList.add(new ImageSearchModel(url, ""));
                    // The first image creates the adapter over imageSearchModelList, and later
                    // images only notify it of a change.
                    if (recyclerList.getAdapter() != null) {
                        recyclerList.getAdapter().notifyDataSetChanged();
                    } else {
                        recyclerList.setAdapter(new SuperAdapterG<ImageSearchModel, MyViewHolderG>(imageSearchModelList) {
                            @Override
                            protected void populateViewHolderG(MyViewHolderG viewHolder, ImageSearchModel model, int position) {
                                viewHolder.imgview.setImageURLresize(model.getImageUrl(),600,600);
                                // The tag is set on every bind, so a recycled cell's click returns
                                // the model it currently shows.
                                viewHolder.imgview.setTag(model);
                                viewHolder.imgview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        setResultAndExit((ImageSearchModel) view.getTag());
                                    }
                                });
                            }

                            @Override
                            protected int getLayout() {
                                return R.layout.imageserach_inflator;
                            }

                            @Override
                            protected Class<MyViewHolderG> getViewHolder() {
                                return MyViewHolderG.class;
                            }
                        });
                    }
                }
                super.onLoadResource(view, url);
            }
        });
    }

    private void setResultAndExit(ImageSearchModel imageSearchModel) {
        Intent intent = getIntent();
        // The reply reuses the launching intent, so it still carries EXTRA_TEXT alongside "data".
        intent.putExtra("data", imageSearchModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps the row's root view and the SmartImageView with id imgview from the
     * imageserach_inflator layout.
     */
    public static class MyViewHolderG extends RecyclerView.ViewHolder {
        public View view;
        public SmartImageView imgview;

        public MyViewHolderG(View itemView) {
            super(itemView);
            imgview = itemView.findViewById(R.id.imgview);
            view = itemView;
        }
    }
}
