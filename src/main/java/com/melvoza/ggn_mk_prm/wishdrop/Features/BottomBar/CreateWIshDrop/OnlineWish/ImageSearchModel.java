/*
 * Holds one candidate image (full URL, name and an optional thumbnail) and is Serializable, so the
 * picker can return it as an intent extra. Two static parsers turn search JSON into lists of these
 * models. One reads a "hits" array, and the other reads a "value" array that also supplies
 * thumbnails.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSearchModel implements Serializable {
    private String imageUrl;
    private String imageName;
    private String imageThumb;

    public ImageSearchModel(String imageUrl, String imageName) {
        this.imageUrl = imageUrl;
        this.imageName = imageName;
    }

    public ImageSearchModel() {
    }

    /**
     * Only parseJsonArrayBing sets this, so models built any other way keep it null.
     */
    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return imageName;
    }
    /**
     * Each element of "hits" gives one model, with webformatURL as the image URL and tags as the
     * name. The thumbnail is left unset.
     */
    public static List<ImageSearchModel> parseJsonArray(String json){
        List<ImageSearchModel> list = new ArrayList<>();
        try {
            JSONObject parent = new JSONObject(json);
            JSONArray hits = parent.getJSONArray("hits");
            for(int i = 0 ; i < hits.length() ; i++){
                JSONObject object = hits.getJSONObject(i);
                list.add(new ImageSearchModel(object.optString("webformatURL"), object.optString("tags")));
            }
        } catch (JSONException e) {
            // On a JSONException the list built so far is returned. Bad top-level JSON or a
            // missing "hits" gives an empty list, while a non-object at index 2 keeps the first
            // two entries.
            e.printStackTrace();
        }

        return list;
    }

    public static List<ImageSearchModel> parseJsonArrayBing(String json){
        List<ImageSearchModel> list = new ArrayList<>();
        try {
            JSONObject parent = new JSONObject(json);
            JSONArray hits = parent.getJSONArray("value");
            for(int i = 0 ; i < hits.length() ; i++){
                JSONObject object = hits.getJSONObject(i);
                ImageSearchModel imageSearchModel = new ImageSearchModel(object.optString("contentUrl"), object.optString("name"));
                // The thumbnail is the one field this parser fills beyond the constructor's two.
                imageSearchModel.setImageThumb(object.optString("thumbnailUrl"));
                list.add(imageSearchModel);
            }
        } catch (JSONException e) {
            // Same partial-result rule as parseJsonArray: entries parsed before the failure are
            // kept.
            e.printStackTrace();
        }

        return list;
    }
}
