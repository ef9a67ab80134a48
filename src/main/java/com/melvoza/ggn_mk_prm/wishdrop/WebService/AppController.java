/*
 * The process-wide Application subclass that owns the single Volley RequestQueue and a list shared
 * between screens. getInstance returns the instance stored in onCreate, so it is null until the
 * application has been created. performGetCall, performPostCall and performMultipartPostCall each
 * rewrite the url through toServer, wrap it in a request and hand it to addToRequestQueue.
 * addToRequestQueue tags the request, turns off caching and creates the queue on first use. Volley
 * calls the listeners on the main thread.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import android.app.Activity;
import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Application: holds the Volley request queue and the list the wish pager shows. When the system
 * property "wishdrop.server" is set (e.g. http://127.0.0.1:8080), the scheme and host of every request
 * url are replaced by it (ServerGlideModule does the same for pictures).
 */
public class AppController extends Application {

    // Every request gets this tag, so cancelPendingRequests("") cancels all pending calls.
    private static final String TAG = "";
    /**
     * This field is static and set once in onCreate; getInstance only returns it.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    /**
     * This list is null until setWishDropList is called and again after clearWishDropList, so
     * readers must allow for null.
     */
    private List<WishDropModel> wishDropList;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is created lazily from the application context, so it lives as long as the process
     * rather than any one activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        // Responses are never stored in Volley's cache, so each call goes to the network.
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(String tag) {
        if (mRequestQueue != null) {
            // Before the first request there is no queue and nothing pending, so the call does
            // nothing.
            mRequestQueue.cancelAll(tag);
        }
    }

    static String toServer(String url) {
        String server = System.getProperty("wishdrop.server");
        // The pattern is anchored at the start and covers only the scheme and host, so the path
        // and query stay and only the server changes. A url without a scheme is left as it is, and
        // so is every url when the property is unset or empty.
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public void performPostCall(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                final HashMap<String, String> params) {
        // Volley reads getParams when it builds the body, so the map is sent as form-encoded
        // fields as it stands at send time, not as it was at this call.
        addToRequestQueue(new StringRequest(Request.Method.POST, toServer(url), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        });
    }

    public void performGetCall(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addToRequestQueue(new StringRequest(Request.Method.GET, toServer(url), listener, errorListener));
    }

    public void performMultipartPostCall(Activity activity, String url, HashMap<String, String> params,
                                         HashMap<String, File> files, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        addToRequestQueue(new MultipartRequest(toServer(url), params, files, listener, errorListener));
    }

    // The pager pages on into a copy of its own, so the list it was opened from stays as its adapter has it.
    public void setWishDropList(List<WishDropModel> wishDropList) {
        this.wishDropList = new ArrayList<>(wishDropList);
    }

    public List<WishDropModel> getWishDropList() {
        return wishDropList;
    }

    public void clearWishDropList() {
        wishDropList = null;
    }

    /**
     * A multipart/form-data POST of text fields and files, answered with a JSON object.
     */
    private static class MultipartRequest extends Request<JSONObject> {
        /**
         * The boundary is computed once when the class loads, so every multipart request in the
         * process shares it; it only has to differ from the content of each part.
         */
        private static final String BOUNDARY = "----WishDropBoundary" + System.currentTimeMillis();
        private final HashMap<String, String> params;
        private final HashMap<String, File> files;
        private final Response.Listener<JSONObject> listener;

        MultipartRequest(String url, HashMap<String, String> params, HashMap<String, File> files,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.files = files;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Each text field becomes one part: the boundary line, a
                        // Content-Disposition header naming the field, a blank line, the value,
                        // then CRLF.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, File> entry : files.entrySet()) {
                        // Each file part carries the file's own name and a generic binary
                        // Content-Type, so the server receives the upload under its local file
                        // name.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + entry.getValue().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(entry.getValue());
                        byte[] buffer = new byte[8192];
                        // The file is copied in 8 KB chunks until read reports the end of the
                        // file, and the CRLF written afterwards ends the part before the next
                        // boundary.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
                // The boundary followed by two dashes marks the end of the last part.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                // An IOException while reading a file is only printed, and whatever had been
                // written by then is sent as the body.
                e.printStackTrace();
            }
            return out.toByteArray();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The whole response body is decoded as UTF-8 and must be a JSON object; anything
                // else, such as a JSON array or an HTML error page, becomes a ParseError for the
                // error listener.
                return Response.success(new JSONObject(new String(response.data, "UTF-8")),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this only after a successful parse, passing the parsed object to the
            // caller's listener.
            listener.onResponse(response);
        }
    }
}
