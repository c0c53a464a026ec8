// Stands in for com.androidnetworking.interfaces.DownloadListener of Fast Android Networking (not served by any
// Maven registry). Called on the main thread once the file is written or the download failed.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
