/*
 * Second stage of the upload chain. It takes the signature image upload result and stores its URL
 * as signature_url in the same UpdateStateRequest that already carries cargo_receipt_url. It then
 * passes that request to the fragment's sendChangeServiceRequest. The loading bar works as in the
 * receipt callback: it is shown at start and hidden with a toast on failed or error. It is left
 * untouched on success and end.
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

class UploadSignImageCallback(private val model: UpdateStateRequest, private val fragment: NewMapFragment):IHttpCallBack<Any> {
    override fun success(response: Any?) {
        Log.i("imagaUploadTest", " SUCCESS upload Sign ")
        Log.i("debugFinishService", "State 2 :Upload SIGN success=")
        // The cast throws ClassCastException for any other response type. The smart cast then lets
        // the next line read result directly.
        Log.i("imageHandlerTest", "status: ${(response as UploadImageResponse).result?.url}")
        model.signature_url=response.result?.url
        fragment.sendChangeServiceRequest(model)
    }
    override fun failed(error: String) {
        Log.i("imagaUploadTest", " failed upload Sign $error")
        Log.i("debugFinishService", "State 2 :Upload SIGN failed : error=$error")
        fragment.rootView.findViewById<ProgressBar>(R.id.loading).gone()
        Toast.makeText(fragment.mContext, fragment.mContext.getString(R.string.error_connection),
            Toast.LENGTH_LONG).show()
        Log.i("imageHandlerTest", "failed: $error")
    }
    override fun error(error: String) {
        Log.i("imagaUploadTest", " error upload Sign $error")
        Log.i("debugFinishService", "State 2 :Upload SIGN error : error=$error")
        fragment.rootView.findViewById<ProgressBar>(R.id.loading).gone()
        // Only the exact "EMPTY" code maps to the fixed image-upload message. Other errors are
        // shown as received.
        if (error == "EMPTY")
            Toast.makeText(fragment.mContext, "خطا در بارگذاری تصویر", Toast.LENGTH_LONG).show()
        else
            Toast.makeText(fragment.mContext, error, Toast.LENGTH_LONG).show()
        Log.i("imageHandlerTest", "error: $error")
    }

    override fun start() {
        Log.i("imagaUploadTest", " start upload Sign")
        Log.i("debugFinishService", "State 2 :Upload SIGN start")
        fragment.rootView.findViewById<ProgressBar>(R.id.loading).visible()
    }
    override fun end() {
        Log.i("imagaUploadTest", " end upload Sign")
        Log.i("debugFinishService", "State 2 :Upload SIGN END")

    }
}
