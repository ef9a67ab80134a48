/*
 * Shows four link rows and hands the tapped row's address to whatever activity handles
 * ACTION_VIEW, normally the browser. onCreateView makes the fragment itself the click listener for
 * every row, and onClick maps the tapped view's id to an address.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.FollowUs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * The app's pages; each row opens its link in the browser.
 */
public class FollowUs extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_follow_us, container, false);
        view.findViewById(R.id.tvWebsite).setOnClickListener(this);
        view.findViewById(R.id.tvFacebook).setOnClickListener(this);
        view.findViewById(R.id.tvTwitter).setOnClickListener(this);
        view.findViewById(R.id.tvInstagram).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        String url;
        // Any id without its own case falls to the default and opens the site address. That
        // includes tvWebsite, and also any new row wired in onCreateView without a case here.
        switch (view.getId()) {
            case R.id.tvFacebook:
                url = "https://www.facebook.example/appsite";
                break;
            case R.id.tvTwitter:
                url = "https://twitter.example/appsite";
                break;
            case R.id.tvInstagram:
                url = "https://www.instagram.example/appsite";
                break;
            default:
                url = "http://www.app-site.example";
                break;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
