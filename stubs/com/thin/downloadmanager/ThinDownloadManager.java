// Replacement for ThinDownloadManager (com.thin.downloadmanager), not served by Maven Central;
// written from its callers. Downloads each added request over HTTP on worker threads (highest
// priority first) into its destination file (written to a ".tmp" file, renamed when complete),
// retrying as its policy allows, and reports progress and outcome on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int ERROR_HTTP_DATA_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_FILE_ERROR = 1003;

    private static final AtomicInteger ids = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public ThinDownloadManager() {
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id. */
    public int add(final DownloadRequest request) {
        request.downloadId = ids.incrementAndGet();
        executor.execute(new Task(request));
        return request.downloadId;
    }

    public void release() {
        executor.shutdownNow();
    }

    private final class Task implements Runnable, Comparable<Task> {
        final DownloadRequest request;

        Task(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            return request.compareTo(other.request);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    download();
                    final DownloadStatusListenerV1 listener = request.getStatusListener();
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                listener.onDownloadComplete(request);
                            }
                        });
                    }
                    return;
                } catch (final DownloadError e) {
                    // Every error but an unhandled HTTP code is retried while the policy allows,
                    // file and data errors included, where ThinDownloadManager retries only on
                    // timeouts.
                    if (e.code != ERROR_UNHANDLED_HTTP_CODE && request.getRetryPolicy().retry()) {
                        continue;
                    }
                    final DownloadStatusListenerV1 listener = request.getStatusListener();
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                listener.onDownloadFailed(request, e.code, e.getMessage());
                            }
                        });
                    }
                    return;
                }
            }
        }

        private void download() throws DownloadError {
            File target = new File(request.getDestinationURI().getPath());
            File tmp = new File(target.getPath() + ".tmp");
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                conn.setConnectTimeout(request.getRetryPolicy().getCurrentTimeout());
                conn.setReadTimeout(request.getRetryPolicy().getCurrentTimeout());
                // Redirects are left to HttpURLConnection, which does not follow one that changes
                // protocol, where ThinDownloadManager follows 301, 302, 303 and 307 itself up to a
                // limit.
                conn.setInstanceFollowRedirects(true);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new DownloadError(ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code);
                }
                final long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out;
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(tmp);
                } catch (IOException e) {
                    in.close();
                    throw new DownloadError(ERROR_FILE_ERROR, e.getMessage());
                }
                byte[] buf = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                try {
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        final long downloaded = done;
                        final DownloadStatusListenerV1 listener = request.getStatusListener();
                        if (listener != null && progress != lastProgress) {
                            lastProgress = progress;
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onProgress(request, total, downloaded, progress);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (total > 0 && done != total) {
                    throw new DownloadError(ERROR_HTTP_DATA_ERROR, "Transferred " + done + " of " + total + " bytes");
                }
                if (!tmp.renameTo(target)) {
                    throw new DownloadError(ERROR_FILE_ERROR, "Cannot write " + target);
                }
            } catch (IOException e) {
                tmp.delete();
                throw new DownloadError(ERROR_HTTP_DATA_ERROR, String.valueOf(e.getMessage()));
            } catch (DownloadError e) {
                tmp.delete();
                throw e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private static final class DownloadError extends Exception {
        final int code;

        DownloadError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
