/*
 * Shows the locally stored user profile in a fragment and lets the user switch it between a
 * read-only and an editable form, pick a date of birth and a color, and choose a new picture.
 * Button clicks go to MyProfilePresenter, which validates the text fields, posts them and then
 * calls back into makeViewsNonEditable. That call uploads any picked picture: it resizes it,
 * writes it to a PNG file on a background task and hands the path to UploadImage. Fragment and
 * presenter share the progress dialog, which whichever step finishes last dismisses. They also
 * share the showMessage flag, which stops the "Profile updated." notice from appearing twice when
 * a picture is uploaded.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.MyProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationDrawerBus;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim.BounceInterpolatorG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.BitmapDecoderG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.UploadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class MyProfile extends BaseFragment<MyProfilePresenter> implements MyProfileView, View.OnClickListener {
    private EditText edAbout, edDate, edFullname;
    private ImageView imgProfilePic;
    private ImageButton btnChangeImage;
    private Button btnEdit;

    /**
     * Parsed from the stored DOB on load and replaced by the date picker; null means no usable
     * date, which the presenter rejects before saving.
     */
    private Date selectedDate;
    /**
     * Holds the last picked date so the picker reopens on it; until something is picked it holds
     * the current date, not the stored DOB.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Picture chosen since the last upload; non-null means the next makeViewsNonEditable call
     * uploads it, and the upload callback clears it.
     */
    Uri imageUri = null;
    /**
     * Passed to the presenter on each Edit/Save click; set false once a picture is picked so only
     * the upload callback reports success, and set back to true after that upload.
     */
    private boolean showMessage = true;
    /**
     * Color string returned by the color picker; stays null until one is chosen, and while null
     * the presenter sends no color parameter.
     */
    private String colorCode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myprofile;
    }

    @Override
    public Context getActivityG() {
        return getActivity();
    }

    @Override
    protected void onCreateFragmentG() {
        // Attaching the view lets the presenter call back through getView(), which every presenter
        // method relies on.
        injectPresenter(new MyProfilePresenter());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        edFullname = getParentView().findViewById(R.id.edFullname);
        edAbout = getParentView().findViewById(R.id.edAbout);
        edDate = getParentView().findViewById(R.id.edDate);
        imgProfilePic = getParentView().findViewById(R.id.imgProfilePic);
        btnChangeImage = getParentView().findViewById(R.id.btnChangeImage);
        imgProfilePic.setOnClickListener(this);
        btnEdit = getParentView().findViewById(R.id.btnEdit);
        btnChangeImage.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // Replaces typing in the date field: on finger-up it opens a date picker, and returning
        // true for every event consumes the touch so the field itself never handles it.
        edDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // Month is zero-based as DatePicker reports it, so picking 5 March
                            // gives monthOfYear 2 and stores day 5 of month index 2.
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            selectedDate = myCalendar.getTime();
                            edDate.setText(getDateOfBirth());
                        }

                    };
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivityG(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Capping the picker at the current time keeps future birth dates out.
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    datePickerDialog.show();
                }
                return true;
            }
        });
        // Fields are filled before they are disabled; makeViewsNonEditable also runs the picture
        // step, which with no picked picture only dismisses any progress dialog, or shows the
        // connectivity error when offline.
        showData();
        makeViewsNonEditable();
    }

    private void showData() {
        edFullname.setText(getLocalData().getName());
        edAbout.setText(getLocalData().getBio());
        edDate.setText(getLocalData().getDOB());
        // Keeps selectedDate in step with the shown text so an unchanged date still passes the
        // presenter's check; DateHelper's result decides whether the stored string counts as a
        // date.
        selectedDate = DateHelper.getInstance().getFormattedDateOfBirthString(getLocalData().getDOB());
        ImageLoader.getInstance().setRoundImageWithColorWithPlaceHolder(getActivity(), getLocalData().getPhotoUrl(), imgProfilePic, 200, getLocalData().getcolor());
    }

    @Override
    public String getDateOfBirth() {
        // Returns null while no date is known so the presenter can ask for one; otherwise formats
        // the date through DateHelper, which also supplies the text shown after a pick.
        return selectedDate == null ? null : DateHelper.getInstance().getFormattedDateOfBirth(selectedDate);
    }

    @Override
    public void makeViewsNonEditable() {
        enabledViews(false);
        btnEdit.setText("Edit");
        // Runs both on first display and after the presenter's successful save, so the network
        // check guards the picture upload; offline, the save's progress dialog is dismissed and an
        // error is shown instead.
        if (isNetworkAvailable()) {
            saveImage();
        } else {
            getPresenter().cancelProgress();
            getPresenter().getView().displayError("Please check your internet.");
        }

    }

    @Override
    public void makeViewsEditable() {
        enabledViews(true);
        btnEdit.setText("Save");
    }

    private void saveImage() {
        // With no new picture the save is finished, so the only work left is dismissing the
        // presenter's progress dialog.
        if (imageUri != null) {
            ImageLoader.getInstance().setImageResizedUri(getActivity(), imageUri, new CallBackG<Bitmap>() {
                @Override
                public void CallBackG(Bitmap output) {
                    try {
                        saveBitmap(output);
                    } catch (Exception e) {
                        saveBitmap(output);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            getPresenter().cancelProgress();
        }
    }

    /**
     * Reads the active network from ConnectivityManager; having no active network counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    private void enabledViews(boolean isEditable) {
        edFullname.setEnabled(isEditable);
        edAbout.setEnabled(isEditable);
        edDate.setEnabled(isEditable);
        imgProfilePic.setEnabled(isEditable);
        // Hiding the change-image button while read-only also takes its click path to the picture
        // menu out of reach; the scale animation, started after 100 ms, bounces it in or shrinks
        // it to zero.
        btnChangeImage.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        btnChangeImage.animate().setStartDelay(100).scaleX(isEditable ? 1 : 0).scaleY(!isEditable ? 0 : 1).setInterpolator(new BounceInterpolatorG(0.2, 10));
    }

    @Override
    public String getFullName() {
        // Trimmed so a name of only spaces counts as empty in the presenter's check.
        return edFullname.getText().toString().trim();
    }

    @Override
    public String getAbout() {
        return edAbout.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgProfilePic:
                getPresenter().profilePicClicked(MyProfile.this);
                break;
            case R.id.btnChangeImage:
                // Delegates to the picture's own click so both open the same presenter menu.
                imgProfilePic.performClick();
                break;
            case R.id.btnEdit:
                // The presenter decides from its own state whether this click enters edit mode or
                // saves.
                getPresenter().editClicked(showMessage);
                break;
        }
    }

    @Override
    public String getColorCode() {
        return colorCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, leaving imageUri and colorCode as they were.
        if (resultCode == Activity.RESULT_OK) {
            // The 202 result carries a color string in the "data" extra; it is parsed with
            // Color.parseColor to tint the picture's background and kept for the next save.
            if (requestCode == 202) {
                imgProfilePic.setBackground(ImageLoader.getInstance().setTint(getActivityG(), Color.parseColor(data.getStringExtra("data"))));
                colorCode = data.getStringExtra("data");
            } else {
                // Any other result goes to BitmapDecoderG to get the picked image; showMessage is
                // cleared so the presenter's save does not report success before the upload does.
                imageUri = BitmapDecoderG.onActivityResult(getActivityG(), requestCode, resultCode, data);
                showMessage = false;
                ImageLoader.getInstance().smallRoundImagewithCallBack2(getActivityG(), imageUri, imgProfilePic);
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG into a wishDrop folder on external storage, named by
     * the current time in milliseconds plus a suffix so repeated saves get distinct names, then
     * uploads that file. A failure while creating the folder or file makes the background step
     * return null.
     */
    private void saveBitmap(final Bitmap image) {
        new AsyncTask<Object, Object, Uri>() {
            @Override
            protected Uri doInBackground(Object... voids) {
                File file = null;
                try {
                    File dir = new File(android.os.Environment.getExternalStorageDirectory(), "wishDrop");
                    if (!dir.exists())
                        dir.mkdir();
                    String fileName = System.currentTimeMillis() + "G_DP.png";
                    file = new File(dir, fileName);
                    if (!file.exists())
                        file.createNewFile();
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return Uri.fromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Uri path) {
                // The image could not be written, so there is nothing to upload
                if (path == null) {
                    getPresenter().cancelProgress();
                    super.onPostExecute(path);
                    return;
                }

                // The upload callback completes the save: it dismisses the progress dialog,
                // records the local file path as the photo, announces the update, posts
                // NavigationDrawerBus(true) on the EventBus, and returns imageUri and showMessage
                // to their idle values.
                new UploadImage.Builder()
                        .setContext(getActivityG())
                        .setImagePath(path.getPath())
                        .setProgressMessage("Updating profile image, please wait..")
                        .setUserId(getLocalData().getUserid())
                        .setCallBack(new CallBackG() {
                            @Override
                            public void CallBackG(Object response) {
                                getPresenter().cancelProgress();
                                getLocalData().setPhotoLocal(path.getPath());
                                getPresenter().getView().displayError("Profile updated.");
                                EventBus.getDefault().post(new NavigationDrawerBus(true));
                                imageUri = null;
                                showMessage = true;
                            }
                        }).build();
                super.onPostExecute(path);
            }
        }.execute();
    }
}
