package com.video.ui;

import android.content.Context;

import com.a.a.a.c_2;
import com.a.a.f;
import com.share.data.app.MyApplication;

import java.io.File;

public class ProxyServerFactory {

    private f cache;
    private FileNameGenerator nameGenerator;

    public ProxyServerFactory() {
    }

    public ProxyServerFactory(FileNameGenerator nameGenerator) {
        this.nameGenerator = nameGenerator;
    }

    /**
     * Built on the first call and reused afterwards, so only the first context is used.
     */
    public f getCache(Context context) {
        f proxy = cache;
        return proxy == null ? (cache = createCache(context)) : proxy;
    }

    private f createCache(Context context) {
        return new f.a_2(context)
                .a(1073741824L) // 1Gb for cache
                .a(new c_2() {
                    @Override
                    public String generate(String url) {
                        String name = null;
                        if (nameGenerator != null) {
                            name = nameGenerator.toFileName(url);
                        } else {
                            // Without a generator the name is the last path segment with "%23"
                            // turned into "_", so ".../a/b%23c.mp4" gives "b_c.mp4". A url with no
                            // "/" is used whole.
                            name = url.substring(url.lastIndexOf("/") + 1).replace("%23", "_");
                        }
                        return name;
                    }
                })
                .a(new File(MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/"))
                .a();
    }

    public interface FileNameGenerator {
        String toFileName(String url);
    }
}
