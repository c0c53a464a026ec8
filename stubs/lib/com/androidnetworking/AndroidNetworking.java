// Stands in for Fast Android Networking (com.amitshekhar.android:android-networking), which no Maven registry
// serves: only the file download that AuthActivity uses, handed on to OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * This stub needs no AndroidNetworking.initialize call, which the library asks for before any
 * request.
 */
public class AndroidNetworking {

    static final OkHttpClient CLIENT = new OkHttpClient();

    private AndroidNetworking() {
    }

    // Starts a builder for a GET of url saved as dirPath/fileName.
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(CLIENT, url, dirPath, fileName);
    }
}
