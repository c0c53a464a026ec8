/*
 * Shows a dialog that cannot be cancelled, with a progress view styled white and green on a
 * transparent background. The host calls update to move the progress; this works only after
 * onCreateView has set mView.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.ixnevio.barsun_driver.R

import kotlinx.android.synthetic.main.fragment_update_dialog.view.*

class UpdateDialog : DialogFragment() {
   // Assigned in onCreateView; calling update before that throws
   // UninitializedPropertyAccessException.
   lateinit var  mView : View
   lateinit var  mContext : Context
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back press and outside touches cannot dismiss it, so it stays until the host closes it.
        setCancelable(false)
        mView = inflater.inflate(R.layout.fragment_update_dialog, container, false)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.window?.attributes?.windowAnimations = R.style.PauseDialogAnimation

        mView.loadingProgress.setColorRes(R.color.white)
        mView.loadingProgress.setLoadingColorRes(R.color.green)

        return mView
    }

    fun update(step: Float){
        Log.i("checkUpdate", "percent =${step}")
        // The value is passed unchanged; its scale is whatever loadingProgress expects.
        mView.loadingProgress.setProgress(step)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            UpdateDialog()

    }
}
