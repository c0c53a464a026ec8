/*
 * Extension helpers for Android views: finding a host layout to attach overlays to, deferred
 * visibility changes, tag-based search and removal in a view tree, coloured clickable spans,
 * bitmap encoding, resizing and saving, and a set of view animations. Visibility setters post
 * their change to the view's queue, so it takes effect on a later pass of the UI loop rather than
 * at once. Most animation helpers share one pattern: a listener switches the view to a hardware
 * layer when the animation starts and back to no layer when it ends. Entering animations set
 * VISIBLE on start and leaving animations set GONE on end.
 */
package com.ixnevio.barsun_driver.Extentions

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.LocaleManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Walks from this view up through its parents and returns the first CoordinatorLayout found.
 * Failing that, it returns the FrameLayout with id android.R.id.content. Failing both, it returns
 * the last other FrameLayout passed, which is the one highest in the tree, or null. A null
 * receiver makes one pass with no match and returns null.
 */
fun View?.findSuitableParent(): ViewGroup? {
    // Start with this view
    var current: View? = this

    // Travel up the view hierarchy until we find the content view
    var fallback: ViewGroup? = null
    do {

        if (current is CoordinatorLayout) {
            // We've found a CoordinatorLayout, use it
            return current
        } else if (current is FrameLayout) {
            if (current.getId() == android.R.id.content) {
                // If we've hit the decor content view, then we didn't find a CoL in the
                // hierarchy, so use it.
                return current
            } else {
                // It's not the content view but we'll use it as our fallback
                fallback = current
            }
        }

        if (current != null) {
            // Else, we will loop and crawl up the view hierarchy and try to find a parent
            val parent = current.getParent()
            // The topmost parent is a ViewParent that is not a View, so this is where the walk
            // ends.
            current = if (parent is View) parent else null
        }
    } while (current != null)

    // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
    return fallback
}

/**
 * Because of the post, reading visibility straight after this call still gives the old value.
 */
fun View.visible(){
    this.post {
        this.visibility = View.VISIBLE
    }
}

fun View.invisible(){
    this.post {
        this.visibility = View.INVISIBLE
    }
}

fun View.gone(){
    this.post {
        this.visibility = View.GONE
    }
}

/**
 * Shows the current time as 24-hour HH:mm in the app locale, for example 14:05. If a runnable is
 * given it is posted on the view's handler to run after 10000 ms; a runnable that calls this again
 * refreshes the clock every 10 seconds.
 */
fun AppCompatTextView.getCurrentTime(timeRunnable: Runnable? = null) {
    val calendar = Calendar.getInstance()
    val simpleDateFormat =
        SimpleDateFormat("HH:mm", LocaleManager.getLocale(this.resources) )

    val str_time = simpleDateFormat.format(calendar.time)
    text =  str_time
    timeRunnable?.let {
        handler.postDelayed(timeRunnable, 10000)
    }
}

fun ViewGroup.inflate(layoutRes:Int):View {
    // attachToRoot is false, so the parent supplies layout params but the caller must add the
    // returned view itself.
    return LayoutInflater.from(this.context).inflate(layoutRes, this ,false)
}

/**
 * Depth-first search: matches inside a child group are added before the child itself, so parents
 * follow their descendants in the list. The tag must equal the given String.
 */
fun ViewGroup.getViewsByTag(tag: String): ArrayList<View> {
    val views = ArrayList<View>()
    // With no children the range is 0..-1, which is empty, and an empty list is returned.
    for (index in 0..this.childCount-1) {
        val child = this.getChildAt(index)
        if (child is ViewGroup) {
            views.addAll(child.getViewsByTag(tag))
        }
        if (child.tag != null && child.tag.equals(tag)) {
            views.add(child)
        }
    }
    return views
}

fun ViewGroup.removeViewsByTag(tag: String) {
    // Walk backwards so removing a child does not shift the ones still to visit
    for (index in this.childCount - 1 downTo 0) {
        val child = this.getChildAt(index)
        // The child's subtree is cleaned first, so if the child is itself tagged it is removed
        // after its matching descendants.
        if (child is ViewGroup) {
            child.removeViewsByTag(tag)
        }
        if (child.tag != null && child.tag == tag) {
            this.removeView(child)
        }
    }
}

fun getClickableSpan(color: Int, action: (View)-> Unit): ClickableSpan {
    return object : ClickableSpan() {
        override fun onClick(view: View) {
            action(view)
        }

        override fun updateDrawState(ds: TextPaint) {

            // The base call applies the link colour and underline; the colour set next overrides
            // the text colour and the underline stays.
            super.updateDrawState(ds)
            ds.color = color
        }
    }
}

/**
 * Encodes as JPEG at quality 100, so any alpha channel is lost. DEFAULT Base64 inserts line breaks
 * into the result. An IOException leaves the empty string as the result.
 */
fun Bitmap.toBase64(): String{
    var _return = ""
    val baos = ByteArrayOutputStream()
    try {
        this.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        baos.flush()
        baos.close()
        val bb = baos.toByteArray()
        _return = Base64.encodeToString(bb, Base64.DEFAULT)

    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            // Closing a ByteArrayOutputStream has no effect, so flushing and closing a second time
            // here does no harm.
            baos.flush()
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return _return
}

/**
 * Scales by the ratio of target to current size. For example, 400x200 to (100, 100) gives factors
 * 0.25 and 0.5 and a 100x100 result. The factors are computed before the size check, but they are
 * only used when both sides are positive; otherwise the same bitmap is returned.
 */
fun Bitmap.resize(w: Number, h: Number): Bitmap {
    val width = this.width
    val height = this.height

    val newWidth = w.toFloat()/width.toFloat()
    val newHeight = h.toFloat()/height.toFloat()

    val matrix = Matrix()
    matrix.postScale(newWidth, newHeight)
    return if (width > 0 && height > 0){
        // true turns on bilinear filtering while scaling.
        Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }  else{
        this
    }
}

fun View.layerType(isHardware: Boolean = true){
    // A hardware layer caches the view's drawing while it animates; LAYER_TYPE_NONE drops that
    // cache afterwards.
    this.setLayerType(if (isHardware) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE,null)
}


@Throws(IOException::class)
fun Bitmap.saveFile(path: String){
    // createNewFile throws IOException when the parent directory does not exist. The method
    // declares that exception, so callers must handle it.
    val file = File(path)
    if (!file.exists()) {
        file.createNewFile()
    }
    val ostream = FileOutputStream(file)
    // PNG is lossless, so the quality value of 100 is ignored.
    this.compress(Bitmap.CompressFormat.PNG, 100, ostream)
    ostream.flush()
    ostream.close()
}

fun View.runAnimation(animate: Animation, duration: Int = 0, listener: Animation.AnimationListener? = null){
    // A caller's listener replaces the default one completely, so in that case the layer type is
    // not switched on start or end.
    if (listener == null){
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                layerType(false)
            }

            override fun onAnimationStart(animation: Animation) {
                layerType(true)
            }
        })
    }else{
        animate.setAnimationListener(listener)
    }

    // Duration is in milliseconds. The default 0 keeps the animation resource's own timing.
    if (duration > 0) animate.duration = duration.toLong()
    this.startAnimation(animate)
}

fun View.outFromRightToLeft() {
    // false makes the view slide out towards the left. Setting GONE on end keeps it hidden once
    // the animation stops drawing.
    val animation = AnimationUtils.makeOutAnimation(context, false)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
            visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
        }
    })
    this.startAnimation(animation)
}

fun View.outFromLeftToRight() {
    // true makes the view slide out towards the right.
    val animation = AnimationUtils.makeOutAnimation(context, true)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
            visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
        }
    })
    this.startAnimation(animation)
}

fun View.inFromLeftToRight() {
    // true makes the view slide in from the left. VISIBLE is set on start so the view is drawn
    // while it moves in.
    val animation = AnimationUtils.makeInAnimation(context, true)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
            visibility = View.VISIBLE
        }
    })
    this.startAnimation(animation)
}

fun View.inFromRightToLeft() {
    // false makes the view slide in from the right.
    val animation = AnimationUtils.makeInAnimation(context, false)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
            visibility = View.VISIBLE
        }
    })
    this.startAnimation(animation)
}

fun View.slideBottomIn(){
    Log.i("onConfirmClick", "slideBottomIn 0")
    // A view that is already visible is left alone, so repeated calls do not restart the slide.
    // The logs run 0, 2, 3 synchronously, then 4 at start and 5 at end; 1 appears only when the
    // call is skipped.
    if (visibility == View.VISIBLE) {
        Log.i("onConfirmClick", "slideBottomIn 1")
        return
    }
    Log.i("onConfirmClick", "slideBottomIn 2")
    val animation = makeAnimation(context, R.anim.slide_in_bottom)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {
            Log.i("onConfirmClick", "slideBottomIn 6")
        }

        override fun onAnimationEnd(animation: Animation) {
            Log.i("onConfirmClick", "slideBottomIn 5")
            layerType(false)
        }

        override fun onAnimationStart(animation: Animation) {
            Log.i("onConfirmClick", "slideBottomIn 4")
            layerType(true)
            visibility = View.VISIBLE
        }
    })
    Log.i("onConfirmClick", "slideBottomIn 3")
    this.startAnimation(animation)
}

fun View.slideBottomOut(){
    // Only GONE short-circuits, so an INVISIBLE view still plays the slide and ends up GONE.
    if (visibility == View.GONE) return
    val animation = makeAnimation(context, R.anim.slide_out_bottom)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
            visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
        }
    })
    this.startAnimation(animation)
}

fun View.slideUpIn(){
    // Same guard as slideBottomIn: an already visible view is not animated again.
    if (visibility == View.VISIBLE) return
    val animation = makeAnimation(context, R.anim.slide_in_top)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
            visibility = View.VISIBLE
        }
    })
    this.startAnimation(animation)
}

fun View.slideUpOut(){
    if (visibility == View.GONE) return
    val animation = makeAnimation(context, R.anim.slide_out_top)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
            visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
        }
    })
    this.startAnimation(animation)
}

fun View.bubbleAnim(){
    // Grows from nothing to full size around the view's centre (pivot 0.5 of its own size) over
    // 1000 ms. The overshoot interpolator passes the end value before settling. Visibility and
    // layer type are left unchanged.
    val newAnimation: Animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f)
    newAnimation.setDuration(1000)
    newAnimation.interpolator = OvershootInterpolator()
    this.startAnimation(newAnimation)
}

fun View.bubbleAnimOut(){
    // Shrinks to zero around the centre. Fill-after is not set, so the view is drawn at full size
    // again once the animation ends.
    val newAnimation: Animation = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f)
    newAnimation.setDuration(1000)
    newAnimation.interpolator = OvershootInterpolator()
    this.startAnimation(newAnimation)
}

fun View.no_movement(){
    val animation = makeAnimation(context, R.anim.stack_up)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            layerType(false)
        }

        override fun onAnimationStart(animation: Animation) {
            layerType(true)
        }
    })
    this.startAnimation(animation)
}

fun ImageView.tint(color: Int){
    // color is a colour resource id, resolved through the view's context, not an ARGB value.
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
}

fun View.scale(duration: Int = 2,   listener: Animation.AnimationListener? = null){
    // The default duration of 2 is greater than 0, so runAnimation replaces the resource's timing
    // with 2 ms unless a duration is passed.
    runAnimation(makeAnimation(context, R.anim.scale), duration, listener)
}

fun View.touchDown() {
    // No listener or duration is passed, so the resource's own timing and the default layer
    // switching apply.
    runAnimation(makeAnimation(context, R.anim.touch_event_down))
}

fun View.touchUp() {
    runAnimation(makeAnimation(context, R.anim.touch_event_up))
}

fun View.createCircularReveal() {
    visibility = View.VISIBLE
    // The radius is 1.2 times the larger side; a 300x200 view gives 360.
    val finalRadius = maxOf(width, height) * 1.2f

    // The reveal centre is taken from the view's x and y properties, and the circle grows from a
    // radius of 0.
    val circularReveal = ViewAnimationUtils.createCircularReveal(
        this,
        this.getX().toInt(),
        this.getY().toInt(),
        0f,
        finalRadius
    )
    circularReveal?.duration = 1000
    circularReveal?.start()
}

fun View.startColorAnimation(startColor: Int, endColor: Int, duration: Long) {
    val colorAnimation = ValueAnimator()
    colorAnimation.setIntValues(startColor, endColor)
    // ArgbEvaluator blends each colour channel separately. Plain int interpolation would step
    // through the packed value and pass through unrelated colours.
    colorAnimation.setEvaluator(ArgbEvaluator())
    colorAnimation.addUpdateListener { animator -> setBackgroundColor(animator.animatedValue as Int) }
    colorAnimation.duration = duration // milliseconds
    colorAnimation.start()
}
