/*
 * Runs a login screen. It checks the mobile and password typed into the layout, sends a login
 * request, and after that succeeds sends a second request whose success calls
 * AuthHandler.finishAuth. Each request goes through HttpRequest with an IHttpCallBack. Its start
 * and end hooks show and hide progress UI, and its failed and error hooks open ShowDialog
 * messages, most with a confirm button that sends the same call again. A separate forgot-password
 * path sends only the mobile number, and asks for it in a dialog when the field is not valid. The
 * loading dialog field is created by login and closed again by getData's end hook, so getData
 * relies on login having run first.
 */
package com.ixnevio.barsun_driver.Fragment.Auth

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.ixnevio.barsun_driver.BaseClasses.BaseAuthFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.AuthHandler
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.LoginRequest
import com.ixnevio.barsun_driver.server.Responses.ForgetResponse
import com.rengwuxian.materialedittext.MaterialEditText
import kotlinx.android.synthetic.main.fragment_send_number.view.*

class SendNumberFragment : BaseAuthFragment() {
    companion object {
        @JvmStatic
        fun newInstance(authHandler: AuthHandler) =
            SendNumberFragment()
    }

    // Set in onCreateView from the host context, and used by getData to finish the flow.
    lateinit var authHandler: AuthHandler
    // Kept with passwordLogin so the retry button in login's failed dialog can send the same
    // credentials again.
    lateinit var mobileLogin: String
    lateinit var passwordLogin: String
    // A new one is built on each login call; it is shown and closed by login's callbacks and
    // closed again by getData's end hook.
    lateinit var dialog: ShowDialog
    // While true, taps on the send button do nothing; nothing shown here sets it to true.
    var isTestMode = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        rootView = inflater.inflate(R.layout.fragment_send_number, container, false)
        // The host context must implement AuthHandler, or this cast throws a ClassCastException.
        this.authHandler = mContext as AuthHandler
        rootView.findViewById<TextView>(R.id.sendNumberBtn).setOnClickListener {
            if (!isTestMode){
                val mobile = rootView.mobile.text!!
                // The number must be exactly 11 characters and start with 09. For example,
                // 09123456789 passes, while the 10-character 9123456789 fails and shows the mobile
                // error.
                if (mobile.length == 11 && mobile.startsWith("09")) {
                    // The password needs at least 6 characters: 12345 shows the password error and
                    // 123456 goes on to login.
                    if (rootView.passWord.text.toString().length > 5) {
                        login(mobile.toString(), rootView.passWord.text.toString())
                    } else {
                        inputError("password")
                    }
                } else {
                    inputError("mobile")
                }
            }

        }
        rootView.forget.setOnClickListener {
            val mobile = rootView.mobile.text.toString()
            // This is the same mobile rule as the send button; a valid number skips the input
            // dialog and is sent at once.
            if (mobile.length == 11 && mobile.startsWith("09")) {

                this.forgetPassword(mobile)
            } else {
                val dialog = ShowDialog.Builder(mContext)
                dialog.forgetPassword = true
                dialog.setDialogListener(object : DialogListener {
                    override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                        // The text typed in the dialog arrives as extraString and is passed on
                        // without the 11-character and 09 checks used above; only a null value is
                        // refused, with a toast.
                        if (extraString != null) {
                            forgetPassword(extraString)
                        } else {
                            Toast.makeText(mContext, "ورودی اشتباه است", Toast.LENGTH_LONG).show()
                        }

                    }

                    override fun onCancelClick() {

                    }

                }).build().show()

            }

        }

        return rootView
    }

    fun forgetPassword(mobile: String) {
        HttpRequest.getInstance(mContext).auth.forgetPassword(
            LoginRequest(mobile),
            object : IHttpCallBack<ForgetResponse> {
                override fun success(response: ForgetResponse?) {
                    Log.i("forgetPAss", "SUCCESS ")
                    // Shows the server's message, or a fixed text when the response or its message
                    // is null.
                    Toast.makeText(
                        mContext,
                        response?.message
                            ?: "رمز عبور جدید از طریق پیامک برای شما ارسال خواهد شد",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun failed(s: String?) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_connection), Toast.LENGTH_LONG)
                        .show()
                    Log.i("forgetPAss", "failed " + s)
                }

                override fun error(s: String?) {
                    Log.i("forgetPAss", "error " + s)

                    // EMPTY is handled like null: both show the response_connection string instead
                    // of the raw value.
                    if (s == null || s == "EMPTY") {
                        Toast.makeText(mContext, mContext.getString(R.string.response_connection), Toast.LENGTH_LONG)
                            .show()
                    } else {
                        Toast.makeText(mContext, s, Toast.LENGTH_LONG).show()
                    }
                }

                override fun start() {
                    Log.i("forgetPAss", "Start")

                    // The loading view stays visible from start until end, whatever the outcome.
                    rootView.loading.visible()
                }

                override fun end() {
                    Log.i("forgetPAss", "end")
                    rootView.loading.gone()

                }

            },
        )
    }

    fun login(mobile: String, password: String) {
        mobileLogin = mobile
        passwordLogin = password
        // Built before the request so that the start hook can show it and the end and error hooks
        // can close it.
        dialog = ShowDialog.Builder(mContext).setLoading(true).build()
        Log.i("loginStatus", "start login with mobile=" + mobile)
        HttpRequest.getInstance(mContext).auth.login(
            LoginRequest(mContext, mobile, password), object : IHttpCallBack<Any> {

                override fun success(response: Any?) {
                    Log.i("PgetData", "Api: SUCCESS")
                    // Login success leads straight into getData; finishAuth is reached only once
                    // that second request succeeds.
                    getData()

                }

                // This dialog cannot be cancelled; its confirm button calls login again, which
                // builds a fresh loading dialog.
                override fun failed(s: String) {
                    Log.i("PgetData", "Api: failed= " + s)
                    (ShowDialog.Builder(mContext).setSubTitleText(mContext.getString(R.string.error_connection)))
                        .setConfirmText(
                            "تلاش مجدد"
                        )
                        .setCancelable(false)
                        .setDialogListener(object : DialogListener {
                            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                                // Uses the stored fields rather than the current text boxes, so a
                                // retry sends exactly what was first submitted.
                                login(mobileLogin, passwordLogin)
                            }

                            override fun onCancelClick() {

                            }

                        }).build().show()
                }

                override fun error(s: String) {
                    Log.i("PgetData", "Api: error= " + s)
                    // Closes the loading dialog before the message dialog opens; the message falls
                    // back to response_connection when the server sent EMPTY.
                    dialog.close()
                    (ShowDialog.Builder(mContext).setSubTitleText(if (s != "EMPTY") s else mContext.getString(R.string.response_connection)))
                        .setCancelable(true).setConfirmText("تایید").setDialogListener(object :
                            DialogListener {
                            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                            }

                            override fun onCancelClick() {
                            }
                        }).build().show()
                }

                override fun start() {
                    Log.i("PgetData", "Api: start ")
                    dialog.show()
                }

                override fun end() {
                    dialog.close()

                    Log.i("PgetData", "Api: end")

                }

            },
        )
    }

    // دریافت اطلاعات
    fun getData() {


        // Only the request and its callbacks live here; this method shows no loading dialog of its
        // own and relies on the one login created.
        HttpRequest.getInstance(mContext).auth.getData(
            object : IHttpCallBack<Any> {

                override fun success(response: Any?) {
                    Log.i("PgetDataLast", "Success")
                    // Hands control back to the host, which is the only exit from this screen on
                    // success.
                    authHandler.finishAuth()

                }

                // A failed request opens a dialog that cannot be dismissed by cancelling; its
                // confirm calls getData again.
                override fun failed(s: String?) {
                    (ShowDialog.Builder(mContext).setSubTitleText(mContext.getString(R.string.error_connection)))
                        .setConfirmText(
                            "تلاش مجدد"
                        )
                        .setCancelable(false)
                        .setDialogListener(object : DialogListener {
                            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                                getData()
                            }

                            override fun onCancelClick() {

                            }

                        }).build().show()

                }

                override fun error(s: String?) {

                    Log.i("PgetDataLast", "Error " + s)
                    // A 401 error clears the stored token through SharedPreference.setToken(null)
                    // before the retry dialog appears; other error codes leave the token as it is.
                    if (s != null && s == "401") SharedPreference.setToken(
                        null,
                        mContext
                    )

                    (ShowDialog.Builder(mContext).setSubTitleText(
                        if (s != null && s != "EMPTY") s
                        else mContext.getString(R.string.response_connection)
                    ))
                        .setConfirmText(
                            "تلاش مجدد"
                        )
                        .setCancelable(false)
                        .setDialogListener(object : DialogListener {
                            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                                getData()
                            }


                            override fun onCancelClick() {


                            }

                        }).build().show()
                }

                override fun start() {

                    Log.i("PgetDataLast", "Start")

                }

                override fun end() {
                    // Closes the dialog field set by login; if login has never run, reading this
                    // lateinit field throws.
                    dialog.close()
                    Log.i("PgetDataLast", "End")

                }

            },
        )
    }

    private fun inputError(type: String) {

        var errorString = ""

        // Maps the type to a string resource: mobile gives phone_number_error, password gives
        // password_error, and any other value also falls back to password_error.
        when (type) {

            "mobile" -> {
                errorString = mContext.getString(R.string.phone_number_error)
            }

            "password" -> {
                errorString = mContext.getString(R.string.password_error)
            }

            else -> {
                errorString = mContext.getString(R.string.password_error)
            }

        }
        // Shows the chosen message under a title in error_color, with no icon and a single confirm
        // button.
        ShowDialog.Builder(mContext).setConfirmText(mContext.getString(R.string.confirm))
            .setSubTitleText(errorString)
            .setTitleEnable(true)
            .setTitleColorResId(R.color.error_color)
            .setIconVisible(false)
            .build().show()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
