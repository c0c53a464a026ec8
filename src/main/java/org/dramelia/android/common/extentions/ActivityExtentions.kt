/*
 * Activity helpers for circular reveal and unreveal animations of a root view, toasts, hiding the
 * soft keyboard, toolbar setup, content view lookup and an orientation test. The two reveal
 * functions mirror each other's radii, and unReveal closes the activity once its shrink ends. No
 * state is shared between the helpers.
 */
package org.dramelia.android.common.extentions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

fun AppCompatActivity.reveal(x: Int, y: Int, rootLayout: View) {

    // End radius is 1.1 times the larger side, so a 400x800 view grows to 880.
    val animation = ViewAnimationUtils.createCircularReveal(
            rootLayout,
            x,
            y,
            0f,
            (Math.max(rootLayout.width, rootLayout.height) * 1.1).toFloat()
    )

    animation.duration = 500
    animation.interpolator = AccelerateInterpolator()
    // The view is made visible before start so the growing clip is seen.
    rootLayout.visibility = View.VISIBLE

    animation.start()
}

fun AppCompatActivity.unReveal(x: Int, y: Int, rootLayout: View) {
    val animation = ViewAnimationUtils.createCircularReveal(
        rootLayout,
        x,
        y,
        (Math.max(rootLayout.width, rootLayout.height) * 1.1).toFloat(),
        0f
    )

    animation.duration = 500
    // The view is hidden and the activity finished only after the shrink completes.
    animation.addListener(object: AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            rootLayout.visibility = View.INVISIBLE
            finish()
        }
    })

    animation.start()
}

/**
 * runOnUiThread lets this be called from background threads.
 */
fun Activity.toast(message: String) = runOnUiThread {

    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

}

fun Activity.hideSoftKeyboard() {
    // Without a focused view there is no window token to pass.
    if (currentFocus == null) {
        return
    }
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
}

fun AppCompatActivity.setupActionBar(toolbarId: Int, action: ActionBar.() -> Unit) {
    setSupportActionBar(findViewById<Toolbar>(toolbarId))
    // The action runs only if a support action bar exists after setup.
    supportActionBar?.run {
        action()
    }
}

fun Activity.getContentView(): ViewGroup {
    return findViewById(android.R.id.content)
}

fun Activity.deviceIsLandscape(): Boolean {
    val display = windowManager.defaultDisplay

    // A square display counts as not landscape
    var landscape = false
    // Inside this branch width never equals height, so the >= test means strictly wider.
    if (display.width != display.height) {
        landscape = if (display.width >= display.height) {
            true
        } else {
            false
        }
    }
    return landscape
}
