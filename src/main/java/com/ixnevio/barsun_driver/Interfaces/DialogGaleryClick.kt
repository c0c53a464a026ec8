/*
 * Two-action callback that opens either the gallery or the camera.
 */
package com.ixnevio.barsun_driver.Interfaces

interface DialogGaleryClick {
    fun openGallery()
    fun openCamera()
}
