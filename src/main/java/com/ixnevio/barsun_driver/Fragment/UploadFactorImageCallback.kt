/*
 * First stage of a two-stage image upload chain. It takes the cargo receipt upload result and, on
 * success, stores the URL in the shared UpdateStateRequest, then starts the signature upload
 * through the fragment. The same request object is filled step by step, so the next stage sees
 * cargo_receipt_url already set. start shows the fragment's loading bar. failed and error hide it
 * and show a toast, which ends the chain, and end only logs.
 */
package com.ixnevio.barsun_driver.Fragment

import android.util.Log
import android.widget.ProgressBar
import android.widget.Toast
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.Responses.UploadImageResponse
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest

class UploadFactorImageCallback(private val model: UpdateStateRequest, private val fragment: NewMapFragment):
    IHttpCallBack<Any> {
    override fun success(response: Any?) {
        Log.i("imagaUploadTest", " SUCCESS upload Factor")
        Log.i("debugFinishService", "State 1 :Upload Factor success")
        // The cast throws ClassCastException unless the response is an UploadImageResponse. After
        // the cast, Kotlin smart-casts response, so the next line reads result without casting
        // again.
        Log.i("imageHandlerTest", "status: ${(response as UploadImageResponse).result?.url}")
        // A null result or url stores null here instead of failing.
        model.cargo_receipt_url=response.result?.url
        fragment.uploadSignImage(model)
    }

    override fun failed(error: String) {
        Log.i("imagaUploadTest", " failed upload Factor $error")
        Log.i("debugFinishService", "State 1 :Upload Factor failed error=$error")
        fragment.rootView.findViewById<ProgressBar>(R.id.loading).gone()
        Toast.makeText(fragment.mContext, fragment.mContext.getString(R.string.error_connection), Toast.LENGTH_LONG).show()
        Log.i("imageHandlerTest", "failed: $error")

    }

    override fun error(error: String) {
        Log.i("imagaUploadTest", " error upload Factor $error")
        Log.i("debugFinishService", "State 1 :Upload Factor error error=$error")
        fragment.rootView.findViewById<ProgressBar>(R.id.loading).gone()
        // The exact "EMPTY" code gets a fixed image-upload error text. Any other error string is
        // shown as received.
        if (error == "EMPTY")
            Toast.makeText(fragment.mContext, "  خطا در بارگذاری تصویر", Toast.LENGTH_LONG).show()
        else
            Toast.makeText(fragment.mContext, error, Toast.LENGTH_LONG).show()

        Log.i("imageHandlerTest", "error: $error")
    }

    override fun start() {
        Log.i("debugFinishService", "State 1 :Upload Factor START")
        Log.i("imagaUploadTest", " start upload Factor")
        // Nothing in this callback hides the bar on success; only failed and error do.
        fragment.rootView.findViewById<ProgressBar>(R.id.loading).visible()
    }

    override fun end() {
        Log.i("debugFinishService", "State 1 :Upload Factor END")
        Log.i("imagaUploadTest", " end upload Factor")

    }

}
