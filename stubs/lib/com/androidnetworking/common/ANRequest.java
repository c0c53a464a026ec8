// Stands in for com.androidnetworking.common.ANRequest of Fast Android Networking (not served by any Maven
// registry): a download request run through OkHttp on the given executor (else a new thread), writing the
// body to dirPath/fileName and reporting progress and the outcome on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final DownloadBuilder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;

    ANRequest(DownloadBuilder builder) {
        this.builder = builder;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int oldPriority = thread.getPriority();
                // The library's Priority orders queued requests in its own executor. This stub
                // instead sets the running thread's priority and, without an executor, starts a
                // new thread for each download.
                thread.setPriority(builder.priority.threadPriority);
                try {
                    download();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final ANError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                } finally {
                    thread.setPriority(oldPriority);
                }
            }
        };
        if (builder.executor != null) {
            builder.executor.execute(job);
        } else {
            new Thread(job, "download").start();
        }
    }

    private void download() throws ANError {
        try (Response response = builder.client.newCall(
                new Request.Builder().url(builder.url).tag(builder.tag).build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx reply gives an ANError with only a message here, whereas the library's
                // ANError also carries the status code and the error body.
                throw new ANError("HTTP " + response.code() + " for " + builder.url);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            File dir = new File(builder.dirPath);
            dir.mkdirs();
            byte[] buffer = new byte[8192];
            long done = 0;
            long lastReport = 0;
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(done, total);
                    }
                }
            }
            reportProgress(done, total);
        } catch (IOException | RuntimeException e) {
            throw new ANError(e);
        }
    }

    private void reportProgress(final long done, final long total) {
        final DownloadProgressListener listener = progressListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(done, total);
            }
        });
    }

    public static class DownloadBuilder {
        final OkHttpClient client;
        final String url;
        final String dirPath;
        final String fileName;
        Object tag;
        Priority priority = Priority.MEDIUM;
        Executor executor;

        public DownloadBuilder(OkHttpClient client, String url, String dirPath, String fileName) {
            this.client = client;
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        // The executor that runs the download itself.
        public DownloadBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
