/*
 * Abstract fragment base that keeps the attaching Context for subclasses and offers an empty
 * checkImplementation hook to override.
 */
package com.ixnevio.barsun_driver.BaseClasses

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

abstract class BaseAuthFragment : Fragment() {
    /**
     * Assigned in onAttach, so reading it before the fragment is attached throws.
     */
    protected lateinit var mContext: Context
    protected lateinit var rootView: View

    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }

    open fun checkImplementation() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
