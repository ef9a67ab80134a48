/*
 * Holds one user's profile as strings plus a color int, filled from server JSON, set to fixed
 * values for the admin entry, or rebuilt from a Parcel. The static list parsers turn a JSON array
 * into models and leave out elements that fail, and one of them reads each element's nested
 * "UserData" object. Parcel writing and reading must keep the same field order.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileModel implements Parcelable {
    private String UserId;
    private String name;
    private String email;
    private String dob;
    private String profile_pic;
    private String is_fb;
    private String dropcount;
    private String wishcount;
    private String is_friend;
    private String is_blocked;
    private String bio;
    /**
     * Stored as a parsed color int rather than the server's string; parseJson falls back to white.
     */
    private int color;

    public ProfileModel() {
    }

    public String getIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(String is_blocked) {
        this.is_blocked = is_blocked;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * position in both.
     */
    protected ProfileModel(Parcel in) {
        UserId = in.readString();
        name = in.readString();
        email = in.readString();
        dob = in.readString();
        profile_pic = in.readString();
        is_fb = in.readString();
        dropcount = in.readString();
        wishcount = in.readString();
        is_friend = in.readString();
        is_blocked = in.readString();
        bio = in.readString();
        color = in.readInt();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUserId() {
        return UserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getIs_fb() {
        return is_fb;
    }

    public void setIs_fb(String is_fb) {
        this.is_fb = is_fb;
    }

    public String getDropcount() {
        return dropcount;
    }

    public void setDropcount(String dropcount) {
        this.dropcount = dropcount;
    }

    public String getWishcount() {
        return wishcount;
    }

    public void setWishcount(String wishcount) {
        this.wishcount = wishcount;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    /**
     * Fills this instance and returns it, or returns null for null input. optString yields an
     * empty string for a missing key, so absent fields become empty rather than null, which keeps
     * the is_friend equals check below from failing on null.
     */
    public ProfileModel parseJson(JSONObject data) {
        if (data == null) {
            return null;
        }
        try {
            setUserId(data.optString("user_id"));
            setName(data.optString("name"));
            setEmail(data.optString("email"));
            setDob(data.optString("dob"));
            setProfile_pic(data.optString("profile_pic"));
            setIs_fb(data.optString("is_fb"));
            setBio(data.optString("bio"));
            try {
                // Color rules: empty or a bare "#" gives white; a value containing "#" is parsed
                // as is; one without gets "#" prefixed, so "ff8800" becomes "#ff8800". Any parse
                // failure also falls back to white.
                if (data.optString("color").equals("") || data.optString("color").replace("#", "").equals("")) {
                    setColor(Color.parseColor("#FFFFFF"));
                } else {
                    if (data.optString("color").contains("#"))
                        setColor(Color.parseColor(data.optString("color")));
                    else
                        setColor(Color.parseColor("#" + data.optString("color")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                setColor(Color.parseColor("#FFFFFF"));
            }

            setWishcount(data.optString("wishcount"));
            setIs_friend(data.optString("is_friend"));
            setIs_blocked(data.optString("is_blocked"));
            // For is_friend "1" the drop count is the sum of dropcount and friend_dropcount, so
            // "3" and "4" give "7"; if either is not an integer, dropcount alone is kept. Other
            // values use dropcount unchanged.
            if (getIs_friend().equals("1")) {
                String count = data.optString("dropcount");
                String frdDropCount = data.optString("friend_dropcount");
                try {
                    int totalFDrop = Integer.parseInt(count) + Integer.parseInt(frdDropCount);
                    setDropcount(totalFDrop + "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setDropcount(count);
                }
            } else {
                setDropcount(data.optString("dropcount"));
            }

        } catch (Exception e) {
            // A failure partway through keeps the fields already set and still returns this.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Overwrites this instance with the fixed admin entry: id "10000000", name "Admin", empty text
     * fields, white color, is_friend "4" and not blocked. It returns this so it can be chained
     * after the constructor.
     */
    public ProfileModel getAdmin() {
        try {
            setUserId("10000000");
            setName("Admin");
            setEmail("");
            setDob("");
            setProfile_pic("");
            setIs_fb("");
            setBio("");
            setColor(Color.parseColor("#FFFFFF"));
            setDropcount("");
            setWishcount("");
            setIs_friend("4");
            setIs_blocked(BlockStatus.NOT_BLOCKED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Builds a fresh model per element; an element that is not a JSON object throws and is left
     * out, so the list can be shorter than the array.
     */
    public static List<ProfileModel> parseJsonList(JSONArray jsonArray) {
        List<ProfileModel> models = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ProfileModel profileModel = new ProfileModel();
                models.add(profileModel.parseJson(
                        jsonArray.getJSONObject(i)
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    public static List<ProfileModel> parseJsonList(JSONArray jsonArray, boolean isMyFriends) {
        List<ProfileModel> models = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ProfileModel profileModel = new ProfileModel();
                profileModel = profileModel.parseJson(
                        jsonArray.getJSONObject(i)
                );
                // Outside the friends list every entry has is_friend forced to "4", overriding the
                // server value after parseJson has already worked out the drop count from the
                // original value.
                if (!isMyFriends) {
                    profileModel.setIs_friend("4");
                }
                models.add(profileModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    /**
     * Each element wraps the profile in a "UserData" object; elements without it are left out.
     */
    public static List<ProfileModel> parseJsonListLIKE_LIST(JSONArray jsonArray) {
        List<ProfileModel> models = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ProfileModel profileModel = new ProfileModel();
                models.add(profileModel.parseJson(
                        jsonArray.getJSONObject(i).getJSONObject("UserData")
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /**
     * Order here must match the Parcel constructor, with color written last as an int.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(UserId);
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(dob);
        parcel.writeString(profile_pic);
        parcel.writeString(is_fb);
        parcel.writeString(dropcount);
        parcel.writeString(wishcount);
        parcel.writeString(is_friend);
        parcel.writeString(is_blocked);
        parcel.writeString(bio);
        parcel.writeInt(color);
    }

    /**
     * Lets Android recreate models from a Parcel through the protected constructor.
     */
    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };
}
