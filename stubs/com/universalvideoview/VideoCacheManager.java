// Replacement for UniversalVideoView's video cache (com.universalvideoview), not served by Maven
// Central; written from its callers. The Application implements VideoCacheManagerFunction (cache
// file names and folder); VideoCacheManager builds one caching proxy from it for the video view.
package com.universalvideoview;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class VideoCacheManager {
    private static HttpProxyCacheServer proxy;

    public interface VideoCacheManagerFunction {
        String generate(String url);

        File getCacheDirectory();
    }

    /** The shared proxy; file names and folder come from the Application when it implements the function. */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context.getApplicationContext());
            Object app = context.getApplicationContext();
            if (app instanceof VideoCacheManagerFunction) {
                final VideoCacheManagerFunction function = (VideoCacheManagerFunction) app;
                builder.cacheDirectory(function.getCacheDirectory()).fileNameGenerator(new FileNameGenerator() {
                    public String generate(String url) {
                        return function.generate(url);
                    }
                });
            }
            proxy = builder.build();
        }
        return proxy;
    }
}
