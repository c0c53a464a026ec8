/*
 * A dialog for finishing a service: it collects two price entries with live thousands-separator
 * formatting, a signature drawn on an InkView and an optional factor image, then turns the prices
 * into an UpdateStateRequest with state "finished", sends it as JSON to the DialogListener and
 * dismisses itself. Built with a ServiceDetail, it shows a read-only report of that item and hides
 * the camera, signature and review-price sections. Built without one, it reads the current service
 * from UserData.instance. The signature and factor image paths live in SharedPreference, so they
 * outlast a single dialog instance. The host calls update() after an image is picked through
 * DialogGaleryClick, and imageOpened and imageVisible together drive the factor image row's
 * toggle.
 */
package com.ixnevio.barsun_driver.Fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogGaleryClick
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Socket.Response.ReviewPriceResponse
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest
import com.ixnevio.barsun_driver.user_data.ServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.Gson
import com.simplify.ink.InkView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Every view lookup goes through mView or requireView(), so all methods other than newInstance and
 * onAttach must run after onCreateView has inflated the layout.
 */
class FinishServiceDialogFragment : DialogFragment() {


    /**
     * Receives the gallery or camera choice from the chooser opened by showSecondDialog.
     */
    var dialogGaleryClick: DialogGaleryClick? = null
    lateinit var mView: View
    /**
     * Receives the JSON request when the send button passes validation.
     */
    var dialogListener: DialogListener? = null
    /**
     * True while the factor image preview is expanded; it is only meaningful while imageOpened is
     * true.
     */
    var imageVisible = false
    /**
     * True when a factor image path is stored in SharedPreference, as set by
     * fillCurrentServiceValues, update and cameraClick.
     */
    var imageOpened = false
    var secondsSum = 0
        private set
    var isCurrentService = false
    lateinit var mContext : Context
    var serviceDataItem: ServiceDetail? = null

    /**
     * mContext is set here, before any view callback, so the toasts, string lookups and preference
     * calls in later methods can use it.
     */
    override fun onAttach(context: Context) {
        this.mContext = context
        super.onAttach(context)
    }


    companion object {
        @JvmStatic
        fun newInstance(service: ServiceDetail? = null, dialogGaleryClick: DialogGaleryClick? = null, dialogListener: DialogListener? = null) =
            FinishServiceDialogFragment().apply {
                this.dialogGaleryClick = dialogGaleryClick
                this.dialogListener = dialogListener
                this.serviceDataItem = service
                // A null service marks the dialog as the current-service case; any ServiceDetail
                // passed in makes it a report of that item.
                this.isCurrentService = service == null
            }
    }


    var currentwPrice: String = ""
    var currentbPrice: String = ""
    /**
     * The transparent background is wrapped in an InsetDrawable with a 20 pixel inset on each
     * side, which leaves a margin around the dialog content.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_finish_service_dialog, container, false)
        isCancelable = true
        dialog?.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20))
        dialog?.window?.attributes?.windowAnimations = R.style.PauseDialogAnimation
        return mView
    }




    /**
     * setupView runs before super.onViewCreated; mView is already assigned by onCreateView at this
     * point, and requireView() returns the same inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("LowSpeenTag", "onViewCreated CALLED")
        setupView()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        Log.d("LowSpeenTag", "onResume CALLED")
        super.onResume()
    }




    private fun setupView() {
        Log.w("LowSpeenTag", "setupView CALLED")
        with(mView){
            // Report mode needs both a non-current flag and an item to show; otherwise the values
            // come from UserData.instance.
            if(!isCurrentService && serviceDataItem != null){
                fillReportServiceValues()
            }else{
                fillCurrentServiceValues()
            }
            setClickEvents()

            // Focus goes to the wPrice field first, so the keyboard targets that price field.
            findViewById<EditText>(R.id.wPrice).requestFocus()
                // Reformat the price with thousands separators while typing
                findViewById<EditText>(R.id.wPrice).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // The listener removes itself before setText and adds itself back afterwards,
                    // because setText would otherwise fire afterTextChanged again and recurse.
                    // Both the ASCII comma and the Arabic thousands separator are stripped before
                    // reformatting, so digits that were grouped earlier are not grouped twice.
                    override fun afterTextChanged(s: Editable?) {
                        findViewById<EditText>(R.id.wPrice).removeTextChangedListener(this)
                        var originalString = findViewById<EditText>(R.id.wPrice).text.toString()
                        originalString = originalString.replace(",", "").replace("٬", "")
                        findViewById<EditText>(R.id.wPrice).setText(Const.currencyFormat(originalString))
                        // Moves the cursor to the end, because replacing the text with a longer
                        // grouped string would otherwise leave it in an odd position.
                        findViewById<EditText>(R.id.wPrice).setSelection(findViewById<EditText>(R.id.wPrice).text.toString().length)
                        findViewById<EditText>(R.id.wPrice).addTextChangedListener(this)
                    }
                })
            findViewById<EditText>(R.id.bPrice).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Mirrors the wPrice watcher for the bPrice field, with the same
                // remove-format-re-add order to avoid recursion.
                override fun afterTextChanged(s: Editable?) {
                    findViewById<EditText>(R.id.bPrice).removeTextChangedListener(this)
                    var originalString = findViewById<EditText>(R.id.bPrice).text.toString()
                    originalString = originalString.replace(",", "").replace("٬", "")
                    findViewById<EditText>(R.id.bPrice).setText(Const.currencyFormat(originalString))
                    findViewById<EditText>(R.id.bPrice).setSelection(findViewById<EditText>(R.id.bPrice).text.toString().length)
                    findViewById<EditText>(R.id.bPrice).addTextChangedListener(this)

                }
            })

        }


    }


    /**
     * Builds the request from the two price fields by stripping commas and the rial suffix, so an
     * input such as "1,200" becomes "1200". An empty bPrice gives amount "0", while an empty
     * wPrice gives labor_cost "-1", which tells the receiver that no value was entered.
     */
    private fun calculateAmount(): UpdateStateRequest {
        val updateStateRequest = UpdateStateRequest("finished")

        updateStateRequest.amount = (
            if(requireView().findViewById<EditText>(R.id.bPrice).text.toString().length == 0) "0" else  requireView().findViewById<EditText>(R.id.bPrice).text.toString().replace(
                ",", ""
            ).replace(" ${mContext.getString(R.string.rial)}", "")
        )


        if(requireView().findViewById<EditText>(R.id.wPrice).text.toString().isNotEmpty()){
            updateStateRequest.labor_cost = requireView().findViewById<EditText>(R.id.wPrice).text.toString().replace(
                ",", ""
            ).replace(" ${mContext.getString(R.string.rial)}", "")
        }else{
            updateStateRequest.labor_cost = "-1"
        }

        return updateStateRequest
    }


    private fun setClickEvents() {
        requireView().apply {
            // Resets the signature so that a new one can be drawn. It clears the ink, swaps the
            // stored-signature ImageView back to the InkView, deletes the saved file and nulls its
            // preference path, so the send button will again require drawing.
            findViewById<TextView>(R.id.clearSign).setOnClickListener {
                findViewById<InkView>(R.id.sign).apply {
                    clear()
                }
                findViewById<ImageView>(R.id.imgSign).apply {
                    gone()
                }
                findViewById<InkView>(R.id.sign).apply {
                    visible()
                }
                SharedPreference.getSignImagePath(mContext)?.let {
                    File(it).delete()
                    SharedPreference.setSignImagePath(null, mContext)
                }

            }

            // Only the camera icon passes imgClick = true, which in the expanded state removes the
            // factor image. The text and the card only collapse the preview.
            findViewById<ImageView>(R.id.imgCamera).setOnClickListener {
                cameraClick(true)
            }
            findViewById<TextView>(R.id.imgText).setOnClickListener {
                cameraClick()
            }
            findViewById<LinearLayout>(R.id.cardCamera).setOnClickListener {
                cameraClick()

            }
            // Asks the server to review the price of the current service. This needs
            // UserData.instance.serviceDetail with an id, because the id is forced with !!. On
            // success it shows any message and reloads the displayed figures from UserData.
            mView.findViewById<androidx.cardview.widget.CardView>(R.id.reviewPrice2).setOnClickListener {
                HttpRequest.getInstance(mContext).service.reviewPrice(UserData.instance.serviceDetail?.id!!, object :
                    IHttpCallBack<ReviewPriceResponse> {
                    override fun success(response: ReviewPriceResponse?) {
                        Log.i("reviewPrice", "Success")
                        response?.message?.let {
                            Toast.makeText(mContext, it, Toast.LENGTH_LONG).show()
                        }
                        fillCurrentServiceValues()
                    }

                    // failed always shows the generic connection error string and ignores the
                    // error text.
                    override fun failed(error: String?) {
                        Log.i("reviewPrice", "failed error=$error")
                        Toast.makeText(mContext ,mContext.getString(R.string.error_connection), Toast.LENGTH_LONG).show()
                    }

                    // A null error or the literal "EMPTY" falls back to the generic
                    // response_connection message; any other text is shown as it is.
                    override fun error(error: String?) {
                        Log.i("reviewPrice", "error error=$error")
                        if (error != null && error != "EMPTY") {
                            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(
                                mContext,
                                mContext.getString(R.string.response_connection),
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    }

                    // start and end show and hide the progress bar around the request.
                    override fun start() {
                        Log.i("reviewPrice", "start ")
                        mView.findViewById<ProgressBar>(R.id.progressBar).visible()

                    }

                    override fun end() {
                        Log.i("reviewPrice", "end ")
                        mView.findViewById<ProgressBar>(R.id.progressBar).gone()

                    }
                })
            }
            // A signature is required only for the current service, and only when the InkView is
            // empty and no saved signature path exists. In report mode the send button goes
            // straight to building the request.
            requireView().findViewById<TextView>(R.id.sendBtn).setOnClickListener {
                if (isCurrentService && requireView().findViewById<InkView>(R.id.sign).isViewEmpty && SharedPreference.getSignImagePath(mContext) == null) {
                    Toast.makeText(this@FinishServiceDialogFragment.context, "امضا کردن الزامی میباشد", Toast.LENGTH_SHORT).show()
                }else{
                    // The request is built before close(), because calculateAmount reads the price
                    // fields through requireView().
                    val request = calculateAmount()

                    // The drawn signature is saved only when no path is stored yet. A stored path
                    // means the saved image is on screen in place of the InkView, and that image
                    // is kept.
                    if (isCurrentService && SharedPreference.getSignImagePath(mContext) == null) {
                        val bitmap: Bitmap = requireView().findViewById<InkView>(R.id.sign).bitmap
                        val file = getFileFromBitmap(bitmap)
                        SharedPreference.setSignImagePath(file.path, mContext)

                    }
                    // The listener gets only the JSON text; the signature reaches other code only
                    // through the SharedPreference path.
                    dialogListener?.onConfirmClick(text = Gson().toJson(request))
                    close()
                }



            }

        }

    }

    /**
     * Writes the bitmap as a PNG into the cache directory under a name built from the current
     * service id, so each service reuses one file; a null id gives a name ending in "null".
     * FileOutputStream truncates an existing file, so a new signature replaces the old one.
     */
    private fun getFileFromBitmap(bitmap: Bitmap): File {
        val f = File(mContext.cacheDir, "singImage" + UserData.instance.serviceDetail?.id)
        f.createNewFile()
        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 0 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 ,bos)
        val bitmapdata = bos.toByteArray()

        val fos = FileOutputStream(f)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()
        return f
    }


    /**
     * Report mode hides every input section, including the pricing group layout8, and shows only
     * the stop time of the passed item.
     */
    private fun fillReportServiceValues(){
        mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.GONE)
        mView.findViewById<LinearLayout>(R.id.cardCamera).setVisibility(View.GONE)
        mView.findViewById<androidx.cardview.widget.CardView>(R.id.cardSign).setVisibility(View.GONE)
        mView.findViewById<androidx.cardview.widget.CardView>(R.id.reviewPrice2).apply { gone() }
        mView.findViewById<TextView>(R.id.txtPayLoad).apply {
            text = "${serviceDataItem?.stopTimeString}"

        }
        mView.findViewById<Group>(R.id.layout8).apply {
            gone()

        }

    }
    /**
     * Shows the current-service sections and fills the five money labels from
     * UserData.instance.serviceDetail, each formatted by Const.currencyFormat with a rial suffix.
     * It is called from setupView and again after a successful price review, so it must tolerate
     * running on a view that is already filled.
     */
    @SuppressLint("SetTextI18n")
    internal fun fillCurrentServiceValues(){
        mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.VISIBLE)
        mView.findViewById<LinearLayout>(R.id.cardCamera).setVisibility(View.VISIBLE)
        mView.findViewById<androidx.cardview.widget.CardView>(R.id.cardSign).setVisibility(View.VISIBLE)

        mView.findViewById<androidx.cardview.widget.CardView>(R.id.reviewPrice2).apply { visible() }
        mView.findViewById<Group>(R.id.layout8).apply {
            visible()

        }
        // After this line the factor preview stays hidden until cameraClick or update expands it.
        mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.GONE)

        mView.findViewById<TextView>(R.id.txtPayLoad).apply {
            text = "${UserData.instance.serviceDetail?.stopTimeString}"

        }
        mView.findViewById<Group>(R.id.layout8).apply {
            visible()

        }
        with(mView){
            findViewById<TextView>(R.id.bPrice_1).text = "${Const.currencyFormat(UserData.instance.serviceDetail?.labor_cost)} ریال "
            findViewById<TextView>(R.id.gross_income).text = "${Const.currencyFormat(UserData.instance.serviceDetail?.grossIncome)} ریال "
            findViewById<TextView>(R.id.insurance_count).text = "${Const.currencyFormat(UserData.instance.serviceDetail?.insuranceAmount)} ریال "
            findViewById<TextView>(R.id.discountFromCompany).text = "${Const.currencyFormat(UserData.instance.serviceDetail?.discountAmount)} ریال "
            findViewById<TextView>(R.id.sumForClient).text = "${Const.currencyFormat(UserData.instance.serviceDetail?.discountedCost)} ریال "


            // A saved signature is decoded and shown in place of the InkView, so reopening the
            // dialog keeps the earlier signature without redrawing it.
            SharedPreference.getSignImagePath(mContext)?.let { path ->

                val imgFile = File(path)
                mView.findViewById<InkView>(R.id.sign).gone()
                mView.findViewById<ImageView>(R.id.imgSign).visible()
                findViewById<ImageView>(R.id.imgSign).setImageBitmap(BitmapFactory.decodeFile(imgFile.path))
            }
            val fPath = SharedPreference.getFactorImagePath(mContext)

            // The icon follows imageVisible: close while the preview is expanded, an up arrow
            // while it is collapsed.
            if(fPath != null){
                val imgFactorFile = File(fPath)
                imageOpened = true
                findViewById<TextView>(R.id.imgText).setText(imgFactorFile.name)
                if (imageVisible) {
                    findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.close)
                } else {
                    findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.ic_up_arrow)
                }
                findViewById<ImageView>(R.id.imgFactor).setImageBitmap(BitmapFactory.decodeFile(imgFactorFile.path))
            }else{
                imageOpened = false
                findViewById<TextView>(R.id.imgText).setText(context.getString(R.string.add_image))
                findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.ic_camera)
            }

        }

    }



    /**
     * Offers two choices: the confirm button calls openGallery and the cancel button calls
     * openCamera on dialogGaleryClick. Any chosen image comes back to this dialog through
     * update().
     */
    private fun showSecondDialog() {
        val builder = ShowDialog.Builder(mContext).apply {
            setSubTitleText("انتخاب کنید")
            setSecondButtonEnable(true)
            setIconVisible(false)
            setConfirmText("گالری")
            setCancelText("دوربین")
            setDialogListener(object : DialogListener {
                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                    dialogGaleryClick?.openGallery()
                }

                override fun onCancelClick() {
                    dialogGaleryClick?.openCamera()
                }
            })
        }
        builder.build().show()

    }



    /**
     * Works as a three-state toggle. With an image that is collapsed, any tap expands it. With an
     * image that is expanded, a tap on the camera icon forgets the stored path and resets the row,
     * while the other targets only collapse the preview. With no image, any tap opens the chooser.
     * For example, with imageOpened = true and imageVisible = true, tapping imgText sets
     * imageVisible to false, hides imgFactor and shows the up arrow.
     */
    private fun cameraClick(imgClick: Boolean = false) {
        if (imageOpened && !imageVisible) {
            imageVisible = true
            mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.VISIBLE)
            mView.findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.close)
        } else if (imageOpened && imageVisible) {
            if (imgClick) {
                // Only the preference path is cleared here; the image file itself is left on disk.
                if(SharedPreference.getFactorImagePath(mContext) != null){
                    SharedPreference.setFactorImagePath(null, mContext)
                }
                imageOpened = false
                mView.findViewById<TextView>(R.id.imgText).setText(mContext.getString(R.string.add_image))
                mView.findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.ic_camera)
            } else {
                mView.findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.ic_up_arrow)
            }
            imageVisible = false
            mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.GONE)

        } else {

            showSecondDialog()
        }
    }

    /**
     * Dismisses through the underlying dialog; it is called after the JSON has been passed to the
     * listener.
     */
    fun close() {

        dialog?.dismiss()
    }

    /**
     * Called by the host after a gallery or camera pick, once the new path is stored in
     * SharedPreference. It rereads that path and either shows the image expanded or resets the row
     * when the path is null.
     */
    fun update(){
        Log.i("updateDebug", "update called ")
        val fPath = SharedPreference.getFactorImagePath(mContext)
        Log.i("updateDebug", "update factorPath=$fPath ")
        if(fPath != null){


            val imgFactorFile = File(fPath)
            imageOpened = true
            mView.findViewById<TextView>(R.id.imgText).setText(imgFactorFile.name)
            // The image is shown expanded, so the next tap on the close icon removes it.
            imageVisible = true
            mView.findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.close)
            mView.findViewById<ImageView>(R.id.imgFactor).setImageBitmap(BitmapFactory.decodeFile(imgFactorFile.path))
            mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.VISIBLE)
        }else{
            // imageVisible is left unchanged in this branch; cameraClick reads it only while
            // imageOpened is true.
            imageOpened = false
            mView.findViewById<TextView>(R.id.imgText).setText(mView.context?.getString(R.string.add_image))
            mView.findViewById<ImageView>(R.id.imgCamera).setImageResource(R.drawable.ic_camera)
            mView.findViewById<ImageView>(R.id.imgFactor).setVisibility(View.GONE)
        }

    }


}
