package com.ixnevio.barsun_driver.Utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import java.io.File

/**
 * File paths of picked images, and the checks an image passes before it is uploaded.
 */
object FilePath {
    /**
     * Largest receipt image accepted for upload, in bytes (5 MB).
     */
    private const val MAX_UPLOAD_SIZE = 5L * 1024 * 1024

    /**
     * A file: URI gives its own path. A content: URI gives the media store's file when it can be
     * read; otherwise its content is copied into the cache directory and that copy's path is given.
     */
    fun getPathFromUri(context: Context, uri: Uri?): String {
        // A null uri gives an empty string, which callers must treat as no file.
        if (uri == null) return ""
        if (uri.scheme == "file") return uri.path ?: ""
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            val column = it.getColumnIndex(MediaStore.Images.Media.DATA)
            if (column >= 0 && it.moveToFirst()) {
                val path = it.getString(column)
                // If the column is missing or null, or names a file the app can't read, the
                // content is copied instead.
                if (path != null && File(path).canRead()) return path
            }
        }
        // The name uses the current time in ms, so each call writes a new file. Nothing here
        // deletes old copies. If the stream can't be opened, the returned path names a file that
        // doesn't exist.
        val copy = File(context.cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy.path
    }

    /**
     * Fails on a null bitmap or a missing file. A toast is shown only when an activity is given.
     */
    fun isImageValidForUpload(activity: Activity?, file: File, bitmap: Bitmap?): Boolean {
        if (bitmap == null || !file.exists()) {
            activity?.let { Toast.makeText(it, "تصویر انتخاب شده معتبر نیست", Toast.LENGTH_LONG).show() }
            return false
        }
        return isFileSizeValid(activity, file)
    }

    fun isFileSizeValid(activity: Activity?, file: File): Boolean {
        // A file of exactly 5 MB passes; only a larger one fails.
        if (file.length() > MAX_UPLOAD_SIZE) {
            activity?.let { Toast.makeText(it, "حجم تصویر بیشتر از ۵ مگابایت است", Toast.LENGTH_LONG).show() }
            return false
        }
        return true
    }
}
