package com.ixnevio.barsun_driver.Extentions

import android.view.View

// The view extensions in the call form ShowDialog uses: the view as the argument.
fun visible(view: View) = view.visible()
/**
 * These only forward, so timing and visibility checks are those of the extensions.
 */
fun gone(view: View) = view.gone()
fun slideUpIn(view: View) = view.slideUpIn()
fun slideUpOut(view: View) = view.slideUpOut()
