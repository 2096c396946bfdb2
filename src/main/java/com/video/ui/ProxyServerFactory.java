/*
 * Lazily builds one HttpProxyCacheServer per factory and reuses it after that: getCache calls
 * createCache only while the field is null. The server keeps up to 1 GiB of media in a SmartMusic
 * folder under the app's storage directory. Cached file names come from the FileNameGenerator
 * passed to the constructor, or else from the URL's last path segment.
 */
package com.video.ui;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.share.data.app.MyApplication;

import java.io.File;

public class ProxyServerFactory {

    private HttpProxyCacheServer cache;
    private FileNameGenerator nameGenerator;

    public ProxyServerFactory() {
    }

    public ProxyServerFactory(FileNameGenerator nameGenerator) {
        this.nameGenerator = nameGenerator;
    }

    public HttpProxyCacheServer getCache(Context context) {
        HttpProxyCacheServer proxy = cache;
        // The field is read once into a local, and the first call stores the new server so later
        // calls return it.
        return proxy == null ? (cache = createCache(context)) : proxy;
    }

    private HttpProxyCacheServer createCache(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1073741824L) // 1Gb for cache
                .fileNameGenerator(new com.danikula.videocache.file.FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        String name = null;
                        if (nameGenerator != null) {
                            name = nameGenerator.toFileName(url);
                        } else {
                            // Example: ".../song%23live.mp4" gives "song_live.mp4". A URL with no
                            // slash is kept whole, because lastIndexOf returns -1 and -1 + 1 is 0.
                            name = url.substring(url.lastIndexOf("/") + 1).replace("%23", "_");
                        }
                        return name;
                    }
                })
                .cacheDirectory(new File(MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/"))
                .build();
    }

    public interface FileNameGenerator {
        String toFileName(String url);
    }
}
