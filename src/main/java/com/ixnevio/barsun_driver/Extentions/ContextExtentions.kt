package com.ixnevio.barsun_driver.Extentions

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.annotation.AnimRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.loader.content.CursorLoader

/**
 * @param id  Int
 * @return resources.getInteger(id)
 */
inline fun Context.getInteger(id: Int): Int {
    return resources.getInteger(id)
}

/**
 * @param id  Int
 * @return resources.getBoolean(id)
 */
inline fun Context.getBoolean(id: Int): Boolean {
    return resources.getBoolean(id)
}

/**
 * @param id  Int
 * @return ContextCompat.getColor(this, id)
 */
inline fun Context.getColorCompat(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * @param id  Int
 * @return ContextCompat.getDrawable(this, id)
 */
inline fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable? {
    return ContextCompat.getDrawable(this, id)
}

/**
 * @param layoutId  id ресурса разметки
 * @param parent родительский ViewGroup
 * @param attachToRoot подключать ли к родителю
 * @return view
 */
fun Context.inflateLayout(
        @LayoutRes layoutId: Int,
        parent: ViewGroup? = null,
        attachToRoot: Boolean = false
): View {
    val layoutInflater = LayoutInflater.from(this)
    val view = layoutInflater.inflate(layoutId, parent, attachToRoot)
    return view
}

/**
 * если интернет присутствует - true
 */
fun Context.isNetworkConnected(): Boolean {
    val cm = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
    return activeNetwork?.isConnectedOrConnecting ?: false
}

/**
 * если интернет присутствует - true
 */
val Context.isNetworkOnline: Boolean
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    get() {
        try {
            val connectivityMgr = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val network = connectivityMgr.activeNetworkInfo
            // An active network counts as online if it is connected or connecting, and mobile and
            // Wi-Fi are checked only after that.
            if (network != null && network.isConnectedOrConnecting)
                return true
            val mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (mobile != null && mobile.isConnectedOrConnecting) return true
            val wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            return wifi != null && wifi.isConnectedOrConnecting
        } catch (e: Exception) {
            // Any failure here, such as a missing permission, is reported as online rather than
            // offline.
            return true
        }
    }

/**
 * Если роуминг - true
 */
val Context.isRoaming: Boolean
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    get() {
        try {
            val connectivityMgr = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val network = connectivityMgr.activeNetworkInfo
            if (network != null) return network.isRoaming
        } catch (e: Exception) {
        }

        return false
    }

/**
 * Если вайфай подключен/подключается - true
 */
val Context.isConnectedOrConnectingToWiFi: Boolean
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    get() {
        try {
            val connectivityMgr = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // A missing Wi-Fi entry throws here, and the catch turns that into false.
            val wifiState = wifi!!.state
            // SUSPENDED is counted as connected here, unlike in isConnectedToWiFi, which accepts
            // only CONNECTED.
            if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.SUSPENDED)
                return true
        } catch (e: Exception) {
        }
        return false
    }

/**
 * Если вайфай подключен - true
 */
val Context.isConnectedToWiFi: Boolean
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    get() {
        try {
            val connectivityMgr = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifi != null && wifi.state == NetworkInfo.State.CONNECTED)
                return true
        } catch (e: Exception) {
        }

        return false
    }

/**
 * Проверяет тип сети
 */
val Context.currentNetworkType: Int
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    get() = when {
        isConnectedOrConnectingToWiFi -> 1
        isRoaming -> 2
        else -> 0
    }


fun Context.toggleAndroidComponent(componentClass: Class<*>, enable: Boolean) {
    val componentState = if (enable) {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    } else
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED

    // DONT_KILL_APP keeps the running process alive while the component state changes.
    packageManager.setComponentEnabledSetting(ComponentName(this, componentClass),
            componentState,
            PackageManager.DONT_KILL_APP)
}

/**
 * Toast, который не показывается, если контекст null
 */
fun Context?.toast(any: Any, duration: Int = Toast.LENGTH_SHORT) = this?.let { Toast.makeText(this, any.toString(), duration).show() }


/**
 * Toast по id строкового ресурса, не показывается, если контекст null
 */
fun Context?.toast(textId: Int, duration: Int = Toast.LENGTH_LONG) = this?.let { Toast.makeText(this, textId, duration).show() }


/**
 * То же что и toast, но так пишется короче
 * @receiver Context
 * @param any Any
 */
fun Context.longToast(any: Any) = toast(any.toString(), Toast.LENGTH_LONG)

/**
 * То же что и toast, но так пишется короче
 * @receiver Context
 * @param stringRes Int
 */
fun Context.longToast(@StringRes stringRes: Int) = toast(getString(stringRes),Toast.LENGTH_LONG)

fun Context.getPath(contentUri: Uri): String {
    val proj = arrayOf(MediaStore.Images.Media.DATA)

    // CursorLoader needs a Looper on the current thread, so one is prepared when called from a
    // bare worker thread.
    if (Looper.myLooper() == null) {
        Looper.prepare()
    }
    val loader = CursorLoader(this, contentUri, proj, null, null, null)

    // The query runs synchronously on the calling thread, despite the method name.
    val cursor = loader.loadInBackground()
    val res:String
    if (cursor != null && cursor.moveToFirst()) {
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        res = cursor.getString(column_index)
    } else {
        // When there is no cursor or no row, the Uri's own path is used, and a Uri without a path
        // throws here.
        res = contentUri.path!!
    }
    cursor?.close()
    return res
}

/**
 * То же что и startService, но так пишется короче
 * @receiver Context
 * @return ComponentName?
 */
inline fun <reified T : Service> Context?.startService() = this?.startService(android.content.Intent(this, T::class.java))

/**
 * То же что и startActivity, но короче и с анимацией
 * @receiver Context
 * @param enterResId Int
 * @param exitResId Int
 */
inline fun <reified T : Activity> Context.startActivityWithAnimation(@AnimRes enterResId: Int = 0,
                                                   @AnimRes exitResId: Int = 0) {
    ContextCompat.startActivity(this, android.content.Intent(this, T::class.java),
            ActivityOptionsCompat.makeCustomAnimation(this, enterResId, exitResId).toBundle())
}

/**
 * То же что и startActivity, но короче и с анимацией
 * @receiver Context
 * @param enterResId Int
 * @param exitResId Int
 */
inline fun <reified T : Activity> Context.startActivityWithAnimation(@AnimRes enterResId: Int = 0,
                                                          @AnimRes exitResId: Int = 0,
                                                          intentBody: (Intent) -> Unit) {
    val intent = Intent(this, T::class.java)
    // The caller can add extras or flags before the activity starts.
    intentBody(intent)
    ContextCompat.startActivity(this, intent,
            ActivityOptionsCompat.makeCustomAnimation(this, enterResId, exitResId).toBundle())
}

/**
 * Проверка на то, находится ли текущий код в главном потоке
 */
val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()


fun makeAnimation(context: Context, @AnimRes id: Int): Animation {
    val animation = AnimationUtils.loadAnimation(context, id)
    animation.interpolator = AccelerateInterpolator()
    // The start time is set to the current animation clock, so the animation begins from the
    // moment it is created.
    animation.startTime = AnimationUtils.currentAnimationTimeMillis()
    return animation
}


inline fun <reified T> Context.px2dp(pxValue: T): T {
    val densityDpi = this.resources.displayMetrics.densityDpi
    // This works only when T is Float, and any other type fails the cast. For example, 48f px at
    // densityDpi 320 gives 48 / (320/160) = 24f dp.
    return ((pxValue as Float) / (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)) as T
}
