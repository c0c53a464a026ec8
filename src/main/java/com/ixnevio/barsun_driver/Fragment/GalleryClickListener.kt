/*
 * Forwards the image-source dialog's gallery and camera choices to the fragment's
 * chooseImageFromGallery and chooseImageFromCamera, logging each call.
 */
package com.ixnevio.barsun_driver.Fragment

import android.util.Log
import com.ixnevio.barsun_driver.Interfaces.DialogGaleryClick

class GalleryClickListener(private val fragment: NewMapFragment): DialogGaleryClick {
    override fun openGallery() {
        Log.i("GaleryDebugT", "openGallery called ")
        fragment.chooseImageFromGallery()
    }

    override fun openCamera() {
        Log.i("GaleryDebugT", "openCamera called ")
        fragment.chooseImageFromCamera()
    }

}
