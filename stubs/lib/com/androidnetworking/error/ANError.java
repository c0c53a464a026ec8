// Stands in for com.androidnetworking.error.ANError of Fast Android Networking (not served by any Maven
// registry): the failure handed to DownloadListener.onError.
package com.androidnetworking.error;

/**
 * Unlike the library's ANError, this keeps no error code, body or detail; an HTTP failure shows
 * its code only in the message.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
