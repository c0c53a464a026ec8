// Stands in for com.androidnetworking.interfaces.DownloadProgressListener of Fast Android Networking (not served
// by any Maven registry). Called on the main thread; totalBytes is -1 when the server sends no length.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
