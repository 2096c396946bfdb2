/*
 * A Glide ModelLoader that serves every GlideUrl through an OkHttpStreamFetcher. The nested
 * Factory picks the Call.Factory: its no-argument constructor reuses one lazily created
 * OkHttpClient shared by the whole process, and the other constructor accepts any client. Each
 * build call returns a new loader bound to that client.
 */
package com.share.shareapp.glide.support;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory client;

    public OkHttpUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        // The URL is both the cache key and the fetcher input; width, height and options are not
        // used.
        return new LoadData<>(url, new OkHttpStreamFetcher(client, url));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Every GlideUrl is accepted, so this loader claims all URLs it is registered for.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile Call.Factory sharedClient;
        private Call.Factory client;

        /**
         * Double-checked locking on a volatile field creates exactly one shared client, even when
         * several threads build a Factory at once.
         */
        private static Call.Factory getSharedClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        public Factory() {
            this(getSharedClient());
        }

        public Factory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
