/*
 * Hosts the form for a wish made from a shared web page. On setup it hands the launching intent to
 * OnlineWishPresenter, which fills the name field and opens WebImageSearchActivity so the user can
 * pick a picture. The picker's reply comes back through onActivityResult to the presenter, which
 * either shows the chosen image or makes this screen finish. Saving asks the presenter to validate
 * and post the wish. On success a toast is shown, a WishDropModel is posted on the default
 * EventBus and the screen closes.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import org.greenrobot.eventbus.EventBus;

public class CreateOnlineWishActivity extends BaseActivity<OnlineWishPresenter> implements OnlineWishView {

    private ImageView imgV;
    private EditText edWishName;
    private EditText edDesc;

    public static void start(Context con) {
        con.startActivity(new Intent(con, CreateOnlineWishActivity.class));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_drop_online;
    }

    @Override
    protected void onCreateActivityG() {
        // Every later getPresenter() call relies on this presenter, whose view is this activity.
        injectPresenter(new OnlineWishPresenter());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        setupToolbar("Create Wish");

        imgV = findViewById(R.id.imgV);
        edWishName = findViewById(R.id.edWishName);
        edDesc = findViewById(R.id.edDesc);

        // The presenter calls setWishName and then getImagesFromWebUrl, so the fields must already
        // be found above or setWishName would hit a null EditText.
        getPresenter().getDataFromIntent(getIntent());

    }

    @Override
    public Context getActivityG() {
        return this;
    }

    @Override
    public void setWishName(String title) {
        edWishName.setText(title);
    }

    @Override
    public void getImagesFromWebUrl(String webUrl) {
        WebImageSearchActivity.startForResult(this, webUrl);
    }

    @Override
    public void showImage(String imageUrl) {
        // Loads the picked URL into imgV through the shared ImageLoader, passing 600 as the resize
        // argument.
        ImageLoader.getInstance().setImageResized(getActivityG(), imageUrl, 600, imgV);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the presenter, whatever its request code. The presenter treats
        // anything but RESULT_OK on 505 as a cancel.
        getPresenter().onImageSelectedResult(requestCode, resultCode, data);
    }

    @Override
    public void imageSelectCancelled() {
        finish();
    }

    @Override
    public String getWishName() {
        return edWishName.getText().toString().trim();
    }

    @Override
    public String getDesc() {
        return edDesc.getText().toString().trim();
    }

    @Override
    public void wishAddedSuccessfully(String message) {
        try {

            UtillsG.showToast("Wish Added successfully", getActivityG(), true);
            // The model is freshly constructed with nothing set, so subscribers can only react to
            // its arrival.
            EventBus.getDefault().post(new WishDropModel());
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public with a single View parameter, the shape a layout onClick attribute needs. Nothing in
     * this class calls it.
     */
    public void sAve(View view) {
        getPresenter().saveWish();
    }
}
