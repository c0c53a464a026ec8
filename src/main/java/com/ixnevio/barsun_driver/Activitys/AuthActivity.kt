/*
 * Runs the sign-in screen of the driver app and decides when the driver may move on to the main
 * map. On creation it records power-saving changes as events, sends a changed Firebase token to
 * the server, and builds a two-page pager of splash and phone-number fragments that call back
 * through AuthHandler. When finishAuth is called, the activity checks the ringer mode, GPS, an
 * update check and high-accuracy location in that order, and re-enters finishAuth after each
 * dialog or settings screen. The update check compares the server's MD5 hash with an APK in the
 * public Downloads folder, downloading and verifying it before the package installer is started.
 */
package com.ixnevio.barsun_driver.Activitys

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.ixnevio.barsun_driver.Adapters.AuthPagerAdapter
import com.ixnevio.barsun_driver.BaseClasses.BaseAuthFragment
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.DB.EventEntity
import com.ixnevio.barsun_driver.Fragment.Auth.SendNumberFragment
import com.ixnevio.barsun_driver.Fragment.Auth.SplashFragment
import com.ixnevio.barsun_driver.Fragment.UpdateDialog
import com.ixnevio.barsun_driver.Interfaces.AuthHandler
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.NonSwipeableViewPager
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.Responses.VersionResponse
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.firebase.messaging.FirebaseMessaging

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors

import ki.pagetransformer.sharedelement.DefaultSePageTransformer

/**
 * Serves as the AuthHandler for its own pager fragments, which drive paging and completion through
 * nextPage and finishAuth.
 */
class AuthActivity : AppCompatActivity(), AuthHandler {

    private var uri: Uri? = null
    /**
     * Holds the download progress dialog while an APK is being fetched, so that progress updates
     * can reach it and retryUpdate can dismiss it.
     */
    var frgUpdateDialog: UpdateDialog? = null
    /**
     * Set to true only after a download finishes and its hash matches. It is set to false on a
     * hash mismatch or a download error.
     */
    var updateFileComplete = false
    /**
     * Order matters: index 0 is the splash page and index 1 is the phone-number page, which
     * nextPage relies on.
     */
    var fragmentList = mutableListOf<BaseAuthFragment>()

    /**
     * Becomes true once the server returns a version result. Until then, finishAuth keeps calling
     * checkUpdate instead of opening the map.
     */
    private var checkedUpdate = false

    lateinit var rootView: View
    /**
     * Lists permissions that checkPermissions tests together. It reports true only when every
     * entry is granted.
     */
    var permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    companion object {
        const val FILE_NAME = "barsan.apk"
        const val FILE_BASE_PATH = "file://"
        const val PROVIDER_PATH = ".provider"
        const val APP_INSTALL_PATH = "application/vnd.android.package-archive"
    }

    /**
     * Empty until onCreate fills it with the Downloads path plus a trailing slash. Every File and
     * URI for the APK is built from it.
     */
    private var destination = ""

    /**
     * Holds the server's MD5 for the current update. It is set in checkUpdate before any download,
     * so matchesExpectedHash can check the finished file.
     */
    private var expectedHash: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        Log.i("DevDebugMan", "onCreate: Called")
        this.destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
        val pm: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val powerSaveActive = pm.isPowerSaveMode
        Log.i("PowerSaveState", "isPowerSaveMode " + powerSaveActive)

        // The event is logged only when the stored state is missing or differs from the current
        // one. Relaunching with the same power-saving state adds nothing.
        if(SharedPreference.getPowerSavingState(this) != null &&
                SharedPreference.getPowerSavingState(this) == powerSaveActive)
        {
            Log.i("PowerSaveState", "THIS POWER SAVE MODE: " + powerSaveActive + " IS Detected before" )
        }else{
            Log.i("PowerSaveState", "INSERT POWER SAVE MODE: " + powerSaveActive + " ON EVENTS" )
            SharedPreference.setPowerSavingState(powerSaveActive, this)
            // Stores the event with a Unix timestamp in seconds, for example 1700000000123 ms
            // becomes "1700000000".
            EventDbRepository.getInstance(applicationContext).insert(EventEntity(
                if(powerSaveActive) "Power Saving Enabled" else "Power Saving Disabled",
                (System.currentTimeMillis() / 1000).toString()
            ))
        }

        uri = Uri.parse(FILE_BASE_PATH + destination + FILE_NAME)
        // Fetching the token is asynchronous, so this listener can run after the pager below is
        // already set up.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Get new FCM registration token
                val fcmToken = task.result
                Log.i("FCM_TOKEN", "SUCCESS : $fcmToken")
                Log.i("FCM_TOKEN", "Store Token : ${SharedPreference.getFcmToken(this)}")
                UserData.getInstance().fcmToken = fcmToken
                // Contacts the server only for a new or changed token. The token is saved locally
                // only on success, so a failed send is retried on the next launch.
                if (SharedPreference.getFcmToken(this) == null ||
                    SharedPreference.getFcmToken(this) != fcmToken
                ) {
                    HttpRequest.getInstance(this@AuthActivity).auth.setRefreshToken(fcmToken, object : IHttpCallBack<Any> {
                        override fun success(response: Any?) {
                            Log.i("apiFcmToken", "success: ")
                            SharedPreference.setFcmToken(fcmToken, this@AuthActivity)
                        }

                        override fun failed(error: String?) {
                            Log.i("apiFcmToken", "failed:error=$error ")

                        }

                        override fun error(error: String?) {
                            Log.i("apiFcmToken", "error:error=$error ")
                        }

                        override fun start() {
                            Log.i("apiFcmToken", "start")

                        }

                        override fun end() {
                            Log.i("apiFcmToken", "end")

                        }

                    })
                }
                return@addOnCompleteListener
            }else{
                Log.w("FCM_TOKEN", "Fetching FCM registration token failed", task.exception)
            }

        }



        // The splash page receives this activity as its handler first, then the phone-number page,
        // matching the pager positions 0 and 1.
        fragmentList.add(SplashFragment.newInstance(this))
        fragmentList.add(SendNumberFragment.newInstance(this))
        val authPager = findViewById<NonSwipeableViewPager>(R.id.authPager)
        // One transformer serves as both page transformer and page change listener
        val transformer = DefaultSePageTransformer(this, fragmentList, authPager).apply {
            // Pairs the small logo view with the big logo view so the transformer can animate one
            // into the other between pages.
            this.addTransition(R.id.logoImage, R.id.bigLogoImage)
        }
        authPager.setPageTransformer(
            false,
            transformer)
        authPager.addOnPageChangeListener(transformer)
        authPager.setAdapter(AuthPagerAdapter(supportFragmentManager, fragmentList))

    }

    /**
     * Builds the list of denied permissions and returns true only when that list is empty. The
     * caller learns nothing about which permission is missing.
     */
    private fun checkPermissions(): Boolean {
        val listPermissionsNeeded: MutableList<String> = ArrayList()
        for (p in permissions) {
            val result = ContextCompat.checkSelfPermission(this, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p)
            }
        }

        return listPermissionsNeeded.isEmpty()
    }

    /**
     * Lowercase hex alphabet indexed by a 4-bit value from 0 to 15.
     */
    private val hexDigits = "0123456789abcdef".toCharArray()

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun md5(stream: InputStream): String {
        val buffer = ByteArray(4096)
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        var read: Int
        while (stream.read(buffer).also { read = it } != -1) {
            md.update(buffer, 0, read)
        }
        val hash = md.digest()
        val sb = StringBuilder(hash.size * 2)
        for (b in hash) {
            sb.append(hexDigits[(b.toInt() shr 4) and 0x0f])
            sb.append(hexDigits[b.toInt() and 0x0f])
        }
        return sb.toString()
    }

    /**
     * With two pages, this toggles: from item 0 it goes to 1, and from item 1 it wraps back to 0.
     */
    override fun nextPage() {
        val authPager = findViewById<NonSwipeableViewPager>(R.id.authPager)
        if (authPager.currentItem == 1) {
            authPager.setCurrentItem(0)
        } else {
            authPager.setCurrentItem(authPager.currentItem + 1)
        }
    }

    /**
     * A gate that is called again after every dialog and settings return. Each pass re-checks
     * everything from the start: silent or vibrate mode, then GPS, then whether the update check
     * has run, then the location mode. Only when all pass does it open MainMapActivity and finish
     * this activity.
     */
    override fun finishAuth() {
        Log.i("checkUpdate", " finishAuth called ")
        UserData.getInstance().playServiceEnable = true
        Log.i("chekcPlayService", " is Enable:=${UserData.getInstance().playServiceEnable}")
        // Vibrate mode counts as silent here. Confirming the dialog simply runs the whole check
        // again.
        if(isSilentMode()){
            ShowDialog.Builder(this)
                .setSubTitleText(getString(R.string.silent_error))
                .setConfirmText(getString(R.string.confirm))
                .setDialogListener(object : DialogListener{
                    override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                        this@AuthActivity.finishAuth()
                    }

                    override fun onCancelClick() {

                    }

                })
                .build()
                .show()
        } else{
            if(isGpsEnabled()){
                // On the first pass this is false, so the else branch starts the update check.
                // checkUpdate sets the flag and, when no update is needed, calls back into
                // finishAuth.
                if(checkedUpdate) {
                    // Any mode other than high accuracy, such as battery saving or device only,
                    // leads to the location settings dialog.
                    if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                        startActivity(
                            Intent(
                                this@AuthActivity,
                                MainMapActivity::class.java
                            )
                        )
                        finish()
                    } else{
                        ShowDialog.Builder(this)
                            .setSubTitleText("در صفحه تنظیمات موقعیت نوع موقعیت خود را روی دقت بالا تنظیم کنید")
                            .setConfirmText("تنظیمات موقعیت یابی")
                            .setCancelable(false)
                            .setDialogListener(object : DialogListener{
                                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                                    // Whatever the user changes there, onActivityResult re-runs
                                    // finishAuth, which checks the mode again.
                                    startActivityForResult(
                                        Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                        ), 366
                                    )
                                }

                                override fun onCancelClick() {
                                }

                            })
                            .build()
                            .show()
                    }

                } else {
                    // Requests reserved services without a callback, alongside the version check,
                    // and only on passes before checkedUpdate is set.
                    HttpRequest.getInstance(this@AuthActivity).service.getReservedServices(null)
                    checkUpdate()
                }
            } else {
                ShowDialog.Builder(this)
                    .setSubTitleText(getString(R.string.gps_error))
                    .setConfirmText(getString(R.string.confirm))
                    .setDialogListener(object : DialogListener {
                        override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                            this@AuthActivity.finishAuth()
                        }

                        override fun onCancelClick() {

                        }

                    })
                    .build()
                    .show()
            }
        }
    }

    override fun inputPhoneNumber(phoneNumber: String) {

    }

    /**
     * Handles every request code the same way, including 366 from the location settings screen, by
     * re-running the whole finishAuth gate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("LocationMode", " onActivity result" )
        finishAuth()
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun getLocationMode(): Int {
        // Reads the system location mode. This call throws if the setting cannot be found.
        return Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
    }

    /**
     * Lets callers outside this activity read and reset the flag that decides whether finishAuth
     * checks for updates again.
     */
    fun getCheckedUpdate() = checkedUpdate

    fun setCheckedUpdate(value : Boolean){
        checkedUpdate = value
    }

    /**
     * Asks the server for version data. A non-null result marks the check done. If the stored
     * updateVersion equals the fixed string "1.7.1", any leftover APK is deleted and the gate
     * continues. Otherwise an existing APK whose hash matches is installed directly, and a
     * mismatched or missing file leads to a fresh download. A null result leaves checkedUpdate
     * false and shows nothing.
     */
    private fun checkUpdate() {
        Log.i("checkUpdate", " checkUpdate called ")
        HttpRequest.getInstance(this@AuthActivity).report.checkVersion(object : IHttpCallBack<Any> {
            override fun success(response: Any?) {
                Log.i("checkUpdate", " success updateVersion:" + UserData.getInstance().updateVersion)
                val result = (response as VersionResponse?)?.versionResult
                if (result != null) {
                    checkedUpdate = true
                    if (UserData.getInstance().updateVersion == "1.7.1") {
                        val file = File(destination, FILE_NAME)
                        if (file.exists()) file.delete()
                        finishAuth()
                    } else {
                        val md5Server = result.hash
                        expectedHash = md5Server
                        Log.i("md5File", "server md5 =" + md5Server)
                        val file = File(destination, FILE_NAME)
                        if (file.exists()) {
                            // Hashes the APK already on disk, and use closes the stream even if
                            // md5 throws.
                            val md5File = FileInputStream(file).use { md5(it) }
                            Log.i("md5File", " file exist : md5 =" + md5File)
                            if (md5Server == md5File) {
                                Log.i("md5File", " hash are same")
                                install_update(FILE_NAME)
                            } else {
                                Log.i("md5File", " hash are NOT same")
                                // A stale or partial file is removed first, so the download writes
                                // to a clean path.
                                file.delete()
                                Downloading_file_from_server(
                                    UserData.getInstance().updateUrl,
                                    FILE_NAME
                                )
                            }
                        } else {
                            Downloading_file_from_server(
                                UserData.getInstance().updateUrl,
                                FILE_NAME
                            )
                        }
                    }
                }
            }

            override fun failed(error: String?) {
                Log.i("checkUpdate", " failed :" + error)
                retryUpdate(getString(R.string.error_connection))
            }

            override fun error(error: String?) {
                Log.i("checkUpdate", " error :" + error)
                // The server's literal "EMPTY" or a null message is replaced with the generic
                // response error text.
                retryUpdate(if (error != null && error != "EMPTY") error else getString(R.string.response_connection))
            }

            override fun start() {
                Log.i("checkUpdate", " start ")
            }

            override fun end() {
                Log.i("checkUpdate", " end ")
            }
        })
    }

    private fun isGpsEnabled(): Boolean{
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun isSilentMode(): Boolean{
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return manager.ringerMode == AudioManager.RINGER_MODE_SILENT || manager.ringerMode == AudioManager.RINGER_MODE_VIBRATE
    }

    /** The version check or the download failed: the driver is told and may try again. */
    private fun retryUpdate(message: String) {
        // Closes any progress dialog still showing before the retry prompt. Confirming re-runs
        // only checkUpdate, not the full finishAuth gate.
        frgUpdateDialog?.dismissAllowingStateLoss()
        ShowDialog.Builder(this)
            .setSubTitleText(message)
            .setConfirmText("تلاش مجدد")
            .setCancelable(false)
            .setDialogListener(object : DialogListener {
                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                    checkUpdate()
                }

                override fun onCancelClick() {
                }

            })
            .build()
            .show()
    }

    /**
     * Shows the progress dialog, then downloads url into destination under version_name on a
     * dedicated single thread. On completion it verifies the hash before installing. On a hash
     * mismatch or a network error, it asks the user to retry.
     */
    private fun Downloading_file_from_server(url: String?, version_name: String?) {
        val executor = Executors.newSingleThreadExecutor()
        frgUpdateDialog = UpdateDialog.newInstance()
        frgUpdateDialog?.show(
            supportFragmentManager, "frgUpdateDialog"
        )
        AndroidNetworking
            .download(url, destination, version_name)
            .setTag("downloading_tag")
            .setPriority(Priority.HIGH)
            .setExecutor(executor)
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                    Log.i(
                        "checkUpdate",
                        "total=" + totalBytes + "  download=" + bytesDownloaded
                    )
                    // The fraction becomes a percentage. For example, 512 of 2048 bytes gives 0.25
                    // × 100 = 25.0.
                    val percentage = (bytesDownloaded.toFloat() / totalBytes) * 100
                    frgUpdateDialog?.update(percentage)
                }
            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    Log.i("checkUpdate", "download complete")
                    // Checks the fixed FILE_NAME path, which matches what the download wrote
                    // because both callers pass FILE_NAME as version_name.
                    val file = File(destination, FILE_NAME)
                    if (matchesExpectedHash(file)) {
                        updateFileComplete = true
                        install_update(FILE_NAME)
                    } else {
                        updateFileComplete = false
                        Log.i("md5File", " downloaded file hash does not match")
                        if (file.exists()) file.delete()
                        // The bad file is deleted first, so the next check does not find it and
                        // try to install it.
                        retryUpdate(getString(R.string.error_connection))
                    }
                }

                override fun onError(anError: ANError) {
                    updateFileComplete = false
                    Log.i("checkUpdate", "download error")
                    retryUpdate(getString(R.string.error_connection))
                }

            })
        // The download is already queued: its thread ends with it.
        executor.shutdown()
    }

    /**
     * Returns false when no server hash is known, the file is missing, or reading or hashing
     * fails. Otherwise it returns whether the file's MD5 equals the server hash exactly, including
     * letter case.
     */
    private fun matchesExpectedHash(file: File): Boolean {
        val expected = expectedHash ?: return false
        if (!file.exists()) return false
        return try {
            FileInputStream(file).use { md5(it) } == expected
        } catch (e: IOException) {
            false
        } catch (e: NoSuchAlgorithmException) {
            false
        }
    }

    private fun install_update(apk_name: String) {
        Log.i("checkUpdate", "install : " + apk_name)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        Log.e("GGGGGGGGGG", "" + destination)
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The File built here must lie inside a path the provider is configured to share, or
            // getUriForFile throws.
            val uri = FileProvider.getUriForFile(this@AuthActivity,
                    "com.ixnevio.barsun_driver" +
                            PROVIDER_PATH,
                    File(destination, apk_name))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Tells the installer that the package does not come from an unknown source.
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            intent.setData(uri)
            startActivity(intent)
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.setDataAndType(uri, APP_INSTALL_PATH)
            startActivity(intent)
        }
    }

}
