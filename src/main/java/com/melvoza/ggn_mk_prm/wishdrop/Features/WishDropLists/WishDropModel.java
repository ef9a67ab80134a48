/*
 * Holds one wish or drop read from the server's JSON and decides when two of them count as the
 * same. parseJson fills an instance in place and returns it, so new WishDropModel().parseJson(obj)
 * is the usual form, and the static list builders call it for each array entry. equals and
 * hashCode go by wish id alone, while compare also checks what is shown, so a list lookup finds
 * the wish and compare tells whether its display must change. After parsing, only the id, likes,
 * comments, liked flag and owner profile can be set.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import com.google.android.gms.maps.model.LatLng;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wish or drop. An empty price marks a drop; any other price marks a wish ("0" = online).
 * A bare instance (no fields set) is posted on EventBus to ask the screens to reload.
 */
public class WishDropModel {
    private String wishId;
    private String userId;
    private String wishName;
    private String description;
    private String image;
    private String price;
    private String shopping_url;
    private String startDate;
    /**
     * Stays 0 when the JSON has no usable coordinate, so such a wish sits at 0,0.
     */
    private double latitude;
    private double longitude;
    private String location;
    private String shownTo;
    private String tags;
    private String totalLikes;
    private String totalComments;
    private boolean liked;
    private boolean expired;
    /**
     * setUserProfile lets a caller attach the owner after parsing.
     */
    private ProfileModel userProfile;

    public WishDropModel() {
    }

    public String getWishId() {
        return wishId;
    }

    public void setWishId(String wishId) {
        this.wishId = wishId;
    }

    public String getUserId() {
        return userId;
    }

    public String getWishName() {
        return wishName;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getShopping_url() {
        return shopping_url;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getLocation() {
        return location;
    }

    public String getShownTo() {
        return shownTo;
    }

    /**
     * Comma separated tags of a drop, as DropWishActivity sends them.
     */
    public String getTags() {
        return tags;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isExpired() {
        return expired;
    }

    public ProfileModel getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(ProfileModel userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Builds a new LatLng from the stored coordinates on every call.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Reads one wish object. Missing keys become "" (0 for the position); a missing "UserData" leaves
     * the profile null, which makes the detail page fetch the wish again. parseJson(null) returns null.
     */
    public WishDropModel parseJson(JSONObject data) {
        if (data == null) {
            return null;
        }
        // Every field is overwritten, so parsing again into the same instance replaces it fully.
        wishId = data.optString("wish_id");
        userId = data.optString("user_id");
        wishName = data.optString("wish_name");
        description = data.optString("description");
        image = data.optString("image");
        price = data.optString("price");
        shopping_url = data.optString("shopping_url");
        startDate = data.optString("start_date");
        // A missing or non-numeric value gives the fallback 0.
        latitude = data.optDouble("latitude", 0);
        longitude = data.optDouble("longitude", 0);
        location = data.optString("location");
        shownTo = data.optString("shown_to");
        tags = data.optString("tags");
        totalLikes = data.optString("total_likes");
        totalComments = data.optString("total_comments");
        // Only the exact string "1" counts, so "true", "0" or a missing key all give false.
        liked = data.optString("is_liked").equals("1");
        expired = data.optString("is_expired").equals("1");
        userProfile = new ProfileModel().parseJson(data.optJSONObject("UserData"));
        return this;
    }

    /**
     * True when other is the same wish and everything shown of it (marker, info window, owner) is
     * unchanged, so a refetch can keep the marker drawn for it.
     */
    public boolean compare(WishDropModel other) {
        // Objects.equals lets two null ids pass this check, unlike equals, where a null id never
        // matches another instance.
        if (other == null || !Objects.equals(wishId, other.wishId))
            return false;
        // One null owner and one present owner never match.
        boolean sameUser = userProfile == null ? other.userProfile == null
                : other.userProfile != null
                && Objects.equals(userProfile.getName(), other.userProfile.getName())
                && Objects.equals(userProfile.getProfile_pic(), other.userProfile.getProfile_pic())
                && Objects.equals(userProfile.getIs_friend(), other.userProfile.getIs_friend())
                && userProfile.getColor() == other.userProfile.getColor();
        // Location, shopping_url and tags are not compared, so a change to those alone still
        // counts as unchanged.
        return sameUser
                && Objects.equals(wishName, other.wishName)
                && Objects.equals(description, other.description)
                && Objects.equals(image, other.image)
                && Objects.equals(price, other.price)
                && Objects.equals(startDate, other.startDate)
                && latitude == other.latitude
                && longitude == other.longitude
                && Objects.equals(shownTo, other.shownTo)
                && Objects.equals(totalLikes, other.totalLikes)
                && Objects.equals(totalComments, other.totalComments)
                && liked == other.liked
                && expired == other.expired;
    }

    /**
     * Two models are the same wish when their wish ids match (List.contains in the pager).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof WishDropModel) || wishId == null)
            return false;
        return wishId.equals(((WishDropModel) o).wishId);
    }

    @Override
    public int hashCode() {
        // Models with a null id all hash to 0, which keeps hashCode consistent with equals.
        return wishId == null ? 0 : wishId.hashCode();
    }

    /**
     * Builds wishes from an array (the "drops" of feeds and searches). An entry that fails is logged
     * and skipped.
     */
    public static List<WishDropModel> getWishDropModelList(JSONArray jsonArray) {
        // An entry that is not an object makes getJSONObject throw and is skipped; for example, an
        // array of three entries whose second is a string gives a list of the first and third.
        List<WishDropModel> models = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                models.add(new WishDropModel().parseJson(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    /**
     * Reads the "data" array of a get_wishes / get_drop response. Throws when it is missing.
     */
    public static List<WishDropModel> parseListJsonArray(String response) throws JSONException {
        // Bad entries inside the array do not throw; {"data":[]} gives an empty list, while a body
        // that is not JSON throws JSONException.
        return getWishDropModelList(new JSONObject(response).getJSONArray("data"));
    }
}
