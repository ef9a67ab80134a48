/*
 * Stores the signed-in user's profile, settings and badge counters in the private "wishDrop"
 * preference file, with one typed getter and setter per key. The constructor opens the file and
 * keeps one Editor that every setter reuses. Each setter writes one key and calls apply(), so the
 * value is readable at once and reaches disk asynchronously. parseUserDetailsJson fills the
 * profile keys from a JSON reply, and logOut clears the whole file; the device token lives in a
 * second file.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONObject;

public class SharedPrefHelper {
    SharedPreferences sharedPreferences;
    /**
     * Shared by all setters and by logOut. Each put is followed by apply(), so no setter leaves a
     * pending change for the next call.
     */
    SharedPreferences.Editor edit;
    /**
     * Kept so the device-token methods can open their separate preference file.
     */
    Context context;

    public SharedPrefHelper(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();

    }

    /**
     * Copies each profile field from jsonUserDetails into preferences, with one apply() per field.
     * optString yields "" for a missing key, so an absent field overwrites the stored value with
     * an empty string. Invalid JSON throws in the constructor and nothing is written. A bad colour
     * throws after the other fields were already saved, and the exception is only logged.
     */
    public static void parseUserDetailsJson(SharedPrefHelper sharedPrefHelper, String jsonUserDetails) {
        try {
            JSONObject jsonObject = new JSONObject(jsonUserDetails);
            sharedPrefHelper.setUserid(jsonObject.optString("user_id"));
            sharedPrefHelper.setDOB(jsonObject.optString("dob"));
            sharedPrefHelper.setEmail(jsonObject.optString("email"));
            sharedPrefHelper.setPhotoUrl(jsonObject.optString("profile_pic"));
            sharedPrefHelper.setName(jsonObject.optString("name"));
            sharedPrefHelper.setBio(jsonObject.optString("bio"));
            sharedPrefHelper.setSignUpDate(jsonObject.optString("create_date"));
            // An empty or absent colour leaves the stored colour untouched.
            if (!jsonObject.optString("color").equals("")) {
                // color may come as "#RRGGBB" or as a plain integer
                if (jsonObject.optString("color").contains("#")) {
                    // Example: "#FF0000" parses to 0xFFFF0000, which is -65536. The integer branch
                    // would need the string "-65536" to store the same colour.
                    sharedPrefHelper.setColor(Color.parseColor(jsonObject.optString("color")));
                } else {
                    sharedPrefHelper.setColor(Integer.parseInt(jsonObject.optString("color")));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String PREF_NAME = "wishDrop";

    /**
     * Keys for the main file; other methods use literal keys. Changing a key here means values
     * saved under the old key are no longer read.
     */
    private final String USERID = "UserId";
    private final String SIGN_UP_DATE = "create_date";
    private final String NAME = "Name";
    private final String PHOTO_PIC = "photourl";
    private final String EMAIL = "email";

    //**************************sign up date*******************//
    private void setSignUpDate(String sign_up_date) {
        edit.putString(SIGN_UP_DATE, sign_up_date);
        edit.apply();
    }

    public String getSignUpDate() {
        return sharedPreferences.getString(SIGN_UP_DATE, "");
    }

    //**************************log out*******************//
    public void logOut() {

        // Removes every key in the main file, including badge counts, colour and the
        // notification-sound setting. Getters then fall back to their defaults; for example,
        // isNotificatioSound() returns true again.
        edit.clear();
        edit.apply();
    }


    //**************************user id*******************//
    public void setUserid(String userid) {
        edit.putString(USERID, userid);
        edit.apply();
    }

    public String getUserid() {
        return sharedPreferences.getString(USERID, "");
    }

    //**************************fb id*******************//
    public void setFB_ID(String FB_ID) {
        edit.putString("fb_id", FB_ID);
        edit.apply();
    }

    public String getFB_ID() {
        return sharedPreferences.getString("fb_id", "");
    }


    //**************************name******************//
    public void setName(String name) {
        edit.putString(NAME, name);
        edit.apply();
    }

    public String getName() {
        return sharedPreferences.getString(NAME, "");
    }

    //************************Email***************//

    public String getEmail() {
        return sharedPreferences.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        edit.putString(EMAIL, email);
        edit.apply();
    }

    //**************************photo************//
    public String getPhotoUrl() {
        return sharedPreferences.getString(PHOTO_PIC, "");
    }

    public void setPhotoUrl(String photoUrl) {
        edit.putString(PHOTO_PIC, photoUrl);
        edit.apply();
    }

    //**************************photo************//
    public String getPhotoLocal() {
        return sharedPreferences.getString("PhotoLocal", "");
    }

    public void setPhotoLocal(String photoUrl) {
        edit.putString("PhotoLocal", photoUrl);
        edit.apply();
    }

    //**************************contact number************//
    public String getContactNumber() {
        return sharedPreferences.getString("ContactNumber", "");
    }

    public void setContactNumber(String ContactNumber) {
        edit.putString("ContactNumber", ContactNumber);
        edit.apply();
    }

    //**************************photo************//
    public String getDownloadedPhotoUrl() {
        return sharedPreferences.getString("DownloadedPhotoUrl", "");
    }

    public void setDownloadedPhotoUrl(String photoUrl) {
        edit.putString("DownloadedPhotoUrl", photoUrl);
        edit.apply();
    }


    public void setlocation(String location) {
        edit.putString("location", location);
        edit.apply();
    }

    public String getlocation() {
        // Returns "" when unset; location, lat and lng are all kept as text, so callers must check
        // for empty before parsing a number.
        return sharedPreferences.getString("location", "");
    }

   public void setlat(String lat) {
        edit.putString("lat", lat);
        edit.apply();
    }

    public String getlat() {
        return sharedPreferences.getString("lat", "");
    }

    public void setlng(String lng) {
        edit.putString("lng", lng);
        edit.apply();
    }

    public String getlng() {
        return sharedPreferences.getString("lng", "");
    }


    //*********************Device Token***********************//
    // stored in a separate preference file so that logOut() does not clear it
    public void setDeviceToken(String Token) {
        SharedPreferences shared = context.getSharedPreferences("device_token_wishdrop", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("Token", Token);
        edit.apply();

    }

    public String getDeviceToken() {
        SharedPreferences shared = context.getSharedPreferences("device_token_wishdrop", Context.MODE_PRIVATE);
        // When no token has been saved, this returns a fixed non-empty default rather than "".
        return shared.getString("Token", "123456789");
    }

    //********************Age***************//
    public void setAge(String Age) {

        edit.putString("Age", Age);
        edit.apply();
    }

    public String getAge() {
        return sharedPreferences.getString("Age", "");
    }

    //********************DOB***************//
    public void setDOB(String DOB) {
        // parseUserDetailsJson writes the JSON "dob" field here under the key "DOB".
        edit.putString("DOB", DOB);
        edit.apply();
    }

    public String getDOB() {
        return sharedPreferences.getString("DOB", "");
    }


    //********************Color***************//
    public void setColor(int color) {
        edit.putInt("color", color);
        edit.apply();
    }

    public int getcolor() {
        // Returns -1 when no colour is stored; -1 is also the int form of opaque white
        // (0xFFFFFFFF).
        return sharedPreferences.getInt("color", -1);
    }


    //********************Email verified***************//

    public void setEmailVerified(boolean EmailVerified) {

        edit.putBoolean("EmailVerified", EmailVerified);
        edit.apply();
    }

    public boolean isEmailVerified() {
        return sharedPreferences.getBoolean("EmailVerified", false);
    }

    //********************Notification sound***************//

    public void setNotificatioSound(boolean NotificatioSound) {

        edit.putBoolean("NotificatioSound", NotificatioSound);
        edit.apply();
    }

    public boolean isNotificatioSound() {
        // Defaults to true, so sound is on until a false value is saved.
        return sharedPreferences.getBoolean("NotificatioSound", true);
    }

    public int getbadgeCount() {
        // Total badge = wish-list + friends + message counts, for example 2 + 1 + 4 = 7. The
        // notification counter is not included.
        return getbadgeCountWishList() + getBadgeCountFriends()+getBadgeCountMessage();
    }

//BADGE WISH LIST COUNT***************************************

    public void setBadgeCountWishList(int count) {

        // Adds count to the stored value rather than replacing it: a stored 3 and a count of 2
        // give 5, and a negative count subtracts. resetBadgeCountWishList sets zero.
        edit.putInt("BadgeCountWishList", getbadgeCountWishList() + count);
        edit.apply();
    }

    public void resetBadgeCountWishList() {

        edit.putInt("BadgeCountWishList", 0);
        edit.apply();
    }

    public int getbadgeCountWishList() {
        return sharedPreferences.getInt("BadgeCountWishList", 0);
    }

//    BADGE COUNT FOR NOTIFICATION***************************************

    public void setBadgeCountNotification(int count) {

        // Same accumulate pattern; this total is read only through getBadgeCountNotification.
        edit.putInt("BadgeCountNotification", getBadgeCountNotification() + count);
        edit.apply();
    }

    public void resetBadgeCountNotification() {

        edit.putInt("BadgeCountNotification", 0);
        edit.apply();
    }

    public int getBadgeCountNotification() {
        return sharedPreferences.getInt("BadgeCountNotification", 0);
    }

    //BADGE FRIENDS COUNT***************************************

    public void setBadgeCountFriends(int count) {

        edit.putInt("BadgeCountFriends", getBadgeCountFriends() + count);
        edit.apply();
    }

    public void resetBadgeCountFriends() {

        edit.putInt("BadgeCountFriends", 0);
        edit.apply();
    }

    public void removeBadgeCountFriends() {

        // Decrements by one with no lower bound, so from 0 it stores -1, which also lowers
        // getbadgeCount.
        edit.putInt("BadgeCountFriends", getBadgeCountFriends() - 1);
        edit.apply();
    }

    public int getBadgeCountFriends() {
        return sharedPreferences.getInt("BadgeCountFriends", 0);
    }

//BADGE MESSAGE COUNT***************************************


    public void setBadgeCountMessage(int count) {

        // Accumulates like the other badge setters; resetBadgeCountMessage returns it to zero.
        edit.putInt("BadgeCountMessage", getBadgeCountMessage() + count);
        edit.apply();
    }

    public void resetBadgeCountMessage() {

        edit.putInt("BadgeCountMessage", 0);
        edit.apply();
    }

    public int getBadgeCountMessage() {
        return sharedPreferences.getInt("BadgeCountMessage", 0);
    }

    public void setBio(String bio) {
        // Filled by parseUserDetailsJson from the "bio" field, and cleared by logOut.
        edit.putString("bio", bio);
        edit.apply();

    }

    public String getBio() {
        return sharedPreferences.getString("bio", "");

    }
}
