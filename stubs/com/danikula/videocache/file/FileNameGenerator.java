// Replacement for AndroidVideoCache (com.danikula.videocache), not served by Maven Central; written
// from its callers: names the cache file of a URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
