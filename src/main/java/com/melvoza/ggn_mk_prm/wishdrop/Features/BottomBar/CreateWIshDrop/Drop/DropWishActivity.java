/*
 * Screen for creating a new drop or editing an existing one, split into view and presenter: this
 * activity holds the form, and DropWishPresenter reads it through the DropWishView getters. start
 * parks the drop in a static field, and initViews moves it into editDrop, clears the static and
 * fills the form from it. Picking a picture runs through BitmapDecoderG and ImageLoader, and
 * saveBitmap writes the result to a cache file that getImageFile reports. save asks the presenter
 * to validate and post; on success, dropSaved posts the returned drop on EventBus and closes the
 * screen.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap.ShownTo;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.BitmapDecoderG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates a drop at the user's stored location, or edits the drop it is started with: name,
 * description, tags, who sees it and a picture.
 */
public class DropWishActivity extends BaseActivity<DropWishPresenter> implements DropWishView {

    /**
     * Null for a new drop. It is read once from dropToEdit in initViews and kept for the screen's
     * life, so the toolbar title, getEditDrop and the success toast all agree on the mode.
     */
    private WishDropModel editDrop;
    private EditText edDropName, edDesc, edTags;
    private RadioGroup rgShownTo;
    private ImageView imgDrop;
    /**
     * Stays null until a picture is picked and written, and the presenter sends an image only when
     * it is non-null, so an edit without a new picture uploads none.
     */
    private File imageFile;

    /**
     * WishDropModel is not Parcelable, so the drop to edit waits here until the screen opens.
     */
    private static WishDropModel dropToEdit;

    /**
     * The static is overwritten on every call, so only the last start before the screen reads it
     * counts.
     */
    public static void start(Context context, WishDropModel wishDropModel) {
        dropToEdit = wishDropModel;
        context.startActivity(new Intent(context, DropWishActivity.class));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_drop_wish;
    }

    @Override
    protected void onCreateActivityG() {
        // Attaches the presenter to this view so that saveDrop can read the form back through
        // getView().
        injectPresenter(new DropWishPresenter());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        // Clearing the static right after reading it leaves the handed-over drop held only by this
        // screen, not by the class.
        editDrop = dropToEdit;
        dropToEdit = null;
        setupToolbar(editDrop == null ? "Create Drop" : "Edit Drop");

        edDropName = findViewById(R.id.edDropName);
        edDesc = findViewById(R.id.edDesc);
        edTags = findViewById(R.id.edTags);
        rgShownTo = findViewById(R.id.rgShownTo);
        imgDrop = findViewById(R.id.imgDrop);

        // Create mode shows the user's stored location, the same one the presenter sends for a new
        // drop; edit mode shows the drop's own location, matching the coordinates sent with it.
        if (editDrop == null) {
            ((TextView) findViewById(R.id.tvLocation)).setText(getLocalData().getlocation());
        } else {
            ((TextView) findViewById(R.id.tvLocation)).setText(editDrop.getLocation());
            edDropName.setText(editDrop.getWishName());
            edDesc.setText(editDrop.getDescription());
            edTags.setText(editDrop.getTags());
            // A shownTo that is neither private nor friends leaves the group's checked button as
            // the layout has it.
            if (ShownTo.PRIVATE.equals(editDrop.getShownTo())) {
                rgShownTo.check(R.id.rbPersonal);
            } else if (ShownTo.FRIENDS.equals(editDrop.getShownTo())) {
                rgShownTo.check(R.id.rbFriends);
            }
            // An empty image path means the drop has no picture; any other path is loaded resized
            // with 600 as the size.
            if (!editDrop.getImage().isEmpty()) {
                ImageLoader.getInstance().setImageResized(getActivityG(), editDrop.getImage(), 600, imgDrop);
            }
        }
    }

    public void selectImage(View view) {
        // No fragment: the picker's result comes back to this activity.
        BitmapDecoderG.selectImage(getActivityG(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When this yields null, the current picture and imageFile stay as they are.
        Uri imageUri = BitmapDecoderG.onActivityResult(getActivityG(), requestCode, resultCode, data);
        if (imageUri != null) {
            ImageLoader.getInstance().setImageResizedUri(getActivityG(), imageUri, new CallBackG<Bitmap>() {
                @Override
                public void CallBackG(Bitmap output) {
                    imgDrop.setImageBitmap(output);
                    // The preview and the uploaded file come from the same resized bitmap, so the
                    // picture shown is the picture sent.
                    saveBitmap(output);
                }
            });
        }
    }

    /**
     * The picture is uploaded from a file, so the chosen one is written to the cache.
     */
    private void saveBitmap(Bitmap bitmap) {
        try {
            // The timestamp gives each pick its own file, so a newer pick never overwrites an
            // earlier one; earlier files stay in the cache.
            File file = new File(getCacheDir(), "drop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            // JPEG at quality 90, matching the .jpg name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
            // Set only after the stream has closed, so imageFile never points at a half-written
            // file; if writing fails, the previous file (or null) is kept.
            imageFile = file;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save(View view) {
        UtillsG.hideKeyboard(getActivityG(), view);
        // Validation and posting happen in the presenter, which reads the form through the getters
        // below.
        getPresenter().saveDrop();
    }

    @Override
    public WishDropModel getEditDrop() {
        return editDrop;
    }

    @Override
    public String getDropName() {
        return edDropName.getText().toString().trim();
    }

    @Override
    public String getDesc() {
        return edDesc.getText().toString().trim();
    }

    @Override
    public String getTags() {
        return edTags.getText().toString().trim();
    }

    @Override
    public String getShownTo() {
        // getCheckedRadioButtonId returns -1 when nothing is checked; that, like any other button,
        // maps to PUBLIC.
        switch (rgShownTo.getCheckedRadioButtonId()) {
            case R.id.rbPersonal:
                return ShownTo.PRIVATE;
            case R.id.rbFriends:
                return ShownTo.FRIENDS;
            default:
                return ShownTo.PUBLIC;
        }
    }

    @Override
    public File getImageFile() {
        return imageFile;
    }

    @Override
    public void dropSaved(WishDropModel wishDropModel) {
        // editDrop chooses the toast text, so it must still hold the edited drop at this point.
        UtillsG.showToast(editDrop == null ? "Drop created successfully" : "Drop updated successfully", getActivityG(), true);
        // Subscribers receive the drop as parsed from the server response, not the raw form
        // values.
        EventBus.getDefault().post(wishDropModel);
        finish();
    }

    @Override
    public Context getActivityG() {
        return this;
    }
}
