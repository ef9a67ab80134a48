/*
 * Holds one product from a shop search and turns a response's products array into a list of them.
 * Every field except checked is set only by parseJsonArray, so a model built any other way has
 * them null. checked starts false, and callers flip it through setChecked.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of an Amazon or Etsy search. wishFrom names the shop and is sent as the "type" of the
 * wish made from it; checked marks a product already added as a wish.
 */
public class ShoppingSearchModel {
    private String title;
    private String description;
    private String imageUrl;
    private String url;
    private String price;
    private String currency;
    private String wishFrom;
    /**
     * Not read from JSON and kept only in memory, so every product of a new search starts
     * unchecked.
     */
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getWishFrom() {
        return wishFrom;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Reads a "products" array ({title, description, image_url, url, price, currency}); every
     * product gets wishFrom ("Amazon" or "Etsy"). A malformed entry ends the list there.
     */
    public static List<ShoppingSearchModel> parseJsonArray(JSONArray products, String wishFrom) {
        List<ShoppingSearchModel> list = new ArrayList<>();
        try {
            for (int i = 0; i < products.length(); i++) {
                JSONObject object = products.getJSONObject(i);
                ShoppingSearchModel model = new ShoppingSearchModel();
                // optString gives "" for a missing key, so an entry without a price still parses,
                // with price "". Price and currency stay as text, exactly as received.
                model.title = object.optString("title");
                model.description = object.optString("description");
                model.imageUrl = object.optString("image_url");
                model.url = object.optString("url");
                model.price = object.optString("price");
                model.currency = object.optString("currency");
                // The same shop name goes on every product in the array.
                model.wishFrom = wishFrom;
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
