/*
 * Runs a keyword product search for one shop and shows the results. Subclasses give only the url
 * prefix and the shop name. searchProduct encodes the keyword, GETs the url and parses the
 * "products" array into ShoppingSearchModel rows, which ProductSearchAdapter shows. If
 * searchProduct is called before onCreateView, the keyword waits in pendingQuery.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One shop's tab of ShoppingSearchActivity: GETs the shop's search for a keyword and lists the
 * products through ProductSearchAdapter. A search asked for before the view exists runs once it
 * does.
 */
public abstract class ShopSearchFragment extends Fragment implements ShoppingSearchActivity.SearchProduct {

    private RecyclerView recyclerView;
    private View tvNoData, progressBar;
    /**
     * Only the latest keyword asked for before the views exist is kept; earlier ones are dropped.
     */
    private String pendingQuery;

    /**
     * The search URL, ending in "keyword=".
     */
    protected abstract String getSearchUrl();

    /**
     * The shop name kept on each product as its wish_from ("Amazon", "Etsy").
     */
    protected abstract String getWishFrom();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_view, container, false);
        tvNoData = view.findViewById(R.id.tvNoData);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both start hidden, so a tab that has not searched yet shows neither an empty message nor
        // a spinner.
        tvNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (pendingQuery != null) {
            searchProduct(pendingQuery);
        }
        return view;
    }

    @Override
    public void searchProduct(final String s) {
        // recyclerView is set only in onCreateView, so null means the views do not exist yet.
        if (recyclerView == null) {
            pendingQuery = s;
            return;
        }
        pendingQuery = null;
        tvNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        new ApiManager() {
            @Override
            protected String getApiPath() {
                try {
                    // Encoded so spaces and symbols survive in the query: "red shoes" becomes
                    // "red+shoes".
                    return getSearchUrl() + URLEncoder.encode(s, "UTF-8");
                } catch (Exception e) {
                    // If encoding fails, the raw keyword is sent as typed.
                    return getSearchUrl() + s;
                }
            }

            @Override
            protected void OnSuccess(Object output) {
                // A response that arrives after the fragment has left its activity is dropped,
                // since the code below needs getActivity and the views.
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    showProducts(ShoppingSearchModel.parseJsonArray(jsonObject.getJSONArray("products"), getWishFrom()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is shown the same way as no results.
                    showProducts(new ArrayList<ShoppingSearchModel>());
                }
            }

            @Override
            protected void OnError(String error) {
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                showProducts(new ArrayList<ShoppingSearchModel>());
                UtillsG.showToast(error, getActivity(), true);
            }
        }.executeGet();
    }

    private void showProducts(List<ShoppingSearchModel> products) {
        // Each search gets a new adapter, so its results replace the old ones rather than being
        // added to them.
        recyclerView.setAdapter(new ProductSearchAdapter(getActivity(), products));
        tvNoData.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
