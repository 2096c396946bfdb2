package com.share.shareapp.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * The app's one image loader: puts a picture from a URL, a drawable resource or a list of mirror
 * servers into an ImageView through Glide, which caches it and ties the request to the view.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(String url, ImageView view) {
        Glide.with(view).load(url).into(view);
    }

    public void load(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    /**
     * Loads servers[0] + key; when that fails, the next server with the same key, and so on.
     */
    public void loadFromServers(String[] servers, String key, ImageView view) {
        RequestBuilder<Drawable> request = null;
        for (int i = servers.length - 1; i >= 0; i--) {
            RequestBuilder<Drawable> next = Glide.with(view).load(servers[i] + key);
            request = request == null ? next : next.error(request);
        }
        if (request != null) {
            request.into(view);
        }
    }
}
