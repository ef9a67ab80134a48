/*
 * Plugs a custom url loader into Glide so that every image loaded from a GlideUrl has its address
 * passed through AppController.toServer before the download starts. Glide calls registerComponents
 * once while it builds itself. The factory then builds the loader, and the loader's
 * getResourceFetcher rewrites each request just before handing it to the stock
 * HttpUrlGlideUrlLoader fetcher.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Hands every picture that Glide loads from a url through AppController's "wishdrop.server"
 * rewrite, so pictures come from the same server as the web calls. Registered in the manifest.
 */
public class ServerGlideModule implements GlideModule {

    /**
     * Left empty, so Glide keeps its default cache, decode and thread settings.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new HttpUrlGlideUrlLoader() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // Rewrites the full url string and wraps it in a new GlideUrl, so the
                        // fetcher opens the rewritten address; width and height pass through
                        // unchanged.
                        return super.getResourceFetcher(new GlideUrl(AppController.toServer(model.toStringUrl())), width, height);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
