/*
 * Fetches drops that match a tag keyword, one page at a time, into one accumulating list. A
 * request made while the view reports page 1 shows loading and clears earlier results. Each POST
 * response is appended, and the entire list is passed to updateTagsList. On failure the unchanged
 * list is passed, so the view stops requesting pages.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Tags;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsSearchPresenter extends BasePresenter<TagsSearchView> {

        /**
         * Results from every page. This instance is shared with the view's adapter.
         */
        private List<WishDropModel> datalist = new ArrayList<>();

        public void getTagsList(final String searchQuery) {

                // Page 1 marks a new search, so loading is shown and the old results are removed.
                if (getView().getPageNumber().equals("1")) {
                        getView().showLoading();
                        clearList();
                }

                new ApiManager() {
                        @Override
                        protected HashMap<String, String> getInputParams() {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_id", getView().getLocalData().getUserid());
                                params.put("keyword", searchQuery);
                                // The page value is read from the view when the request parameters
                                // are built.
                                params.put("page", getView().getPageNumber());
                                return params;
                        }

                        @Override
                        protected String getApiPath() {
                                return "https://web.dropservice.example/app/wishdrop.php?wishdrop=search_drops_by_tag";
                        }

                        @Override
                        protected void OnSuccess(Object output) {
                                try {
                                        // If the view has gone while the request was running, the
                                        // response is discarded.
                                        if (getView() != null) {
                                                getView().hideLoading();

                                                // The drops array is parsed and appended after the
                                                // earlier pages.
                                                datalist.addAll(WishDropModel.getWishDropModelList(new JSONObject(output.toString()).getJSONArray("drops")));
                                                getView().updateTagsList(datalist);

                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse failure takes the error path, so loading is
                                        // hidden and the view still gets a callback.
                                        OnError(e.getMessage());
                                }

                        }

                        @Override
                        protected void OnError(String error) {
                                if (getView() != null) {
                                        getView().hideLoading();
                                        // Returning the unchanged list gives the view zero new
                                        // items, which turns off further paging.
                                        getView().updateTagsList(datalist);
                                }
                        }
                }.executePost();

        }

        public void clearList() {
                datalist.clear();
        }

}
