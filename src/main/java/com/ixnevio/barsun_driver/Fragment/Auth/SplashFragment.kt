/*
 * Runs the start-up gate of the auth flow. On creation it checks six runtime permissions and
 * requests the missing ones, moving on only once none are missing or a denial can no longer be
 * shown. It can then send the user to the system overlay settings, and finally routes by the
 * stored token: with no token it waits one second and calls the host's nextPage, otherwise it
 * fetches data from the server and calls finishAuth on success. Permission results, activity
 * results and a 401 reply all lead back into resumeSplash, so onCreate must already have assigned
 * authHandler. Server failures show dialogs whose confirm button calls getData again.
 */
package com.ixnevio.barsun_driver.Fragment.Auth

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.BaseClasses.BaseAuthFragment
import com.ixnevio.barsun_driver.Interfaces.AuthHandler
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.user_data.UserData

class SplashFragment : BaseAuthFragment() {

    companion object {
        @JvmStatic
        fun newInstance(authHandler: AuthHandler): SplashFragment {
            return SplashFragment()
        }
    }

    /**
     * Assigned in onCreate by casting mContext, so the host must implement AuthHandler or that
     * cast throws ClassCastException.
     */
    lateinit var authHandler: AuthHandler

    /**
     * Gate for the overlay step: while false, isNeededPermission returns false and
     * requestPermission goes straight to resumeSplash.
     */
    private var isOverLayerEnable: Boolean = false

    /**
     * Checked again on every checkPermissions call, and only the entries not yet granted are
     * requested.
     */
    var permissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) else arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

    /**
     * The safe call skips the version label when the layout has no versionType view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Log.i("splashTest", "onCreateView")

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_splash, container, false)

        // Show version type
        rootView.findViewById<TextViewWithFont>(R.id.versionType)
            ?.setText(mContext.getString(R.string.version_type) + " 1.7.1")

        return rootView
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i("splashTest", "onCreate")

        authHandler = mContext as AuthHandler

        // The boolean only picks a log line, because checkPermissions itself either starts a
        // request or continues through resumeSplash.
        if (checkPermissions()) {
            Log.i("splashTest", "checkPermissions")
        } else {
            Log.i("splashTest", "ELSE checkPermissions")
        }
    }

    fun isOverLayerEnable(): Boolean {
        return isOverLayerEnable
    }

    private fun requestPermission() {
        // Opens the overlay settings for this package. The result arrives in onActivityResult,
        // which calls resumeSplash, so this screen reopens until canDrawOverlays is true.
        if (isOverLayerEnable) {
            // Open the overlay permission settings of this application
            val myIntent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mContext.getPackageName())
            )
            startActivityForResult(myIntent, 25)

        } else {
            resumeSplash()
        }
    }

    /**
     * resumeSplash runs for any request code, so returning from the overlay settings re-checks
     * that permission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("resumeSplash", "onActivityResult")
        resumeSplash()
    }

    private fun checkPermissions(): Boolean {


        Log.i("debugAndroid_5", "checkPermissions")

        val listPermissionNeeded = ArrayList<String>()

        // Example: if only CAMERA and CALL_PHONE are denied, the list holds those two, and only
        // they are requested with code 100.
        for (permission in permissions)
            if (ContextCompat.checkSelfPermission(mContext, permission)
                != PackageManager.PERMISSION_GRANTED
            )
                listPermissionNeeded.add(permission)

        if (!listPermissionNeeded.isEmpty()) {

            Log.i("debugAndroid_5", "requestPermissions")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                // From API 23 the fragment's own request sends the result to this fragment's
                // onRequestPermissionsResult. Older devices go through the activity, whose
                // callback receives it instead.
                requestPermissions(listPermissionNeeded.toTypedArray(), 100)
            else ActivityCompat.requestPermissions(
                (mContext as AuthActivity),
                listPermissionNeeded.toTypedArray(), 100
            )
            // False means a request is pending, and the flow continues from
            // onRequestPermissionsResult rather than here.
            return false
        } else {
            resumeSplash()
        }
        return true
    }

    fun isNeededPermission(): Boolean {
        // The API check comes before canDrawOverlays because that method exists only from API 23,
        // and the short-circuit keeps older devices from calling it.
        return isOverLayerEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)
    }

    private fun resumeSplash() {
        Log.i("resumeSplash", "called ")
        if (isNeededPermission())
            requestPermission()
        else {
            Log.i("splashTest", " resume Splash")
            // An empty token means not signed in, so the host moves to its next page after a
            // one-second delay. Any other token is checked by fetching data from the server.
            if (UserData.getInstance().getToken(mContext) == "") {
                Log.i("splashTest", "  Token not exist")
                Handler().postDelayed({
                    authHandler.nextPage()
                }, 1000)
            } else {
                Log.i("splashTest", "Token exist")
                getData()
            }
        }
    }

    fun getData() {
        // success hands control to the host through finishAuth. failed and error show dialogs
        // whose confirm button calls getData again, so each retry starts a new request.
        HttpRequest.getInstance(mContext).auth.getData(object : IHttpCallBack<Any?> {
            override fun success(response: Any?) {
                Log.i("PgetData", "Success")
                authHandler.finishAuth()
            }

            override fun failed(s: String?) {
                Log.i("PgetData", "failed $s")
                // The dialog cannot be cancelled, so after a connection failure the only way on is
                // to retry.
                ShowDialog.Builder(mContext)
                    .setSubTitleText(mContext.getString(R.string.error_connection))
                    .setConfirmText("تلاش مجدد")
                    .setCancelable(false)
                    .setDialogListener(object : DialogListener {
                        override fun onConfirmClick(
                            extraInt: Int?,
                            extraString: String?
                        ) {
                            getData()
                        }

                        override fun onCancelClick() {
                        }

                    })
                    .build()
                    .show()
            }

            override fun error(s: String?) {
                Log.i("PgetData", "Error $s")
                // A 401 clears the stored token and calls resumeSplash again, which re-reads the
                // token to choose the next step.
                if (s == "401") {
                    // token is no longer valid
                    SharedPreference.setToken(null, mContext)
                    resumeSplash()
                } else {
                    // A null or "EMPTY" message falls back to the response_connection string. This
                    // dialog can be cancelled, and onCancelClick does nothing, so the splash stays
                    // as it is.
                    ShowDialog.Builder(mContext)
                        .setSubTitleText(
                            if (s != null && s != "EMPTY")
                                s
                            else mContext.getString(R.string.response_connection)
                        )
                        .setConfirmText("تلاش مجدد")
                        .setCancelable(true)
                        .setDialogListener(object : DialogListener {
                            override fun onConfirmClick(
                                extraInt: Int?,
                                extraString: String?
                            ) {
                                getData()
                            }

                            override fun onCancelClick() {
                            }

                        })
                        .build()
                        .show()
                }
            }

            override fun start() {
                Log.i("PgetData", "Start")
            }

            override fun end() {
                Log.i("PgetData", "End")
            }

        })
    }

    /**
     * checkPermissions rebuilds the missing list from scratch, so permissions granted in this
     * round are not requested again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A denial is asked again only while the system can still show the request; a permission
        // denied for good, or one the system never grants, lets the splash go on without it.
        if (permissions.any { shouldShowRequestPermissionRationale(it) }) checkPermissions() else resumeSplash()
        Log.i("resumeSplash", "onRequestPermissionsResult")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
