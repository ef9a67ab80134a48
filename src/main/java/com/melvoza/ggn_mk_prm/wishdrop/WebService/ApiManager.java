package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import android.app.ProgressDialog;
import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi.Keys;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one web call. Subclasses give the url, optional params and the handlers. OnSuccess runs
 * only when the response "status" equals "Success".
 */
public abstract class ApiManager {

    private ProgressDialog dialog;

    /**
     * this will be used to lock screen when this API class is calling
     */
    public ApiManager(Context context) {
        // The dialog is shown here, before any execute call, so every outcome of the call must end
        // in cancelProgress.
        showProgressG(context);
    }

    /**
     * this will be used when you handle progress dialog your self
     */
    public ApiManager() {
    }

    /**
     * call this method to perform a POST web call
     */
    public void executePost() {
        AppController.getInstance().performPostCall(getApiPath(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jResponse = new JSONObject(response);
                            // optString gives "" when status is missing, so a body without it goes
                            // to OnError, never to OnSuccess.
                            if (jResponse.optString(Keys.STATUS).equals(Keys.SUCCESS)) {
                                // OnSuccess gets the raw response string, not the parsed
                                // JSONObject.
                                OnSuccess(response);
                            } else {
                                OnError(jResponse.optString(Keys.MESSAGE));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OnError("Json not in a proper format.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both branches and after a caught exception, so the dialog
                        // closes whatever the body held.
                        cancelProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        OnError("Json not in a proper format.");
                        cancelProgress();
                    }
                }, getInputParams());
    }

    /**
     * call this method to perform a GET web call
     */
    public void executeGet() {
        try {
            AppController.getInstance().performGetCall(getApiPath(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        if (jResponse.optString(Keys.STATUS).equals(Keys.SUCCESS)) {
                            OnSuccess(response);
                        } else {
                            OnError(jResponse.optString(Keys.MESSAGE));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is still reported through OnError before the
                        // dialog closes.
                        OnError("Json not in a proper format.");
                    }
                    cancelProgress();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OnError(error.getMessage());
                    cancelProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return to set the web API url
     */
    protected abstract String getApiPath();

    /**
     * called with the raw response when the API reports success
     */
    protected abstract void OnSuccess(Object output);

    /**
     * @return the params sent with the request, or null for none
     */
    protected HashMap<String, String> getInputParams() {
        // The default sends no params. Override this to post fields.
        return null;
    }

    /**
     * called with the error message when the API call fails
     */
    protected abstract void OnError(String output);


    protected void showProgressG(Context context) {
        // Title and message are empty because the layout set below replaces the dialog content.
        dialog = ProgressDialog.show(context, "", "");
        dialog.getWindow()
                .setBackgroundDrawableResource(
                        android.R.color.transparent);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.show();
    }

    protected void cancelProgress() {
        // The null check covers the no-arg constructor, where no dialog was shown. It also covers
        // a second call after the dialog was cleared.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }
}
