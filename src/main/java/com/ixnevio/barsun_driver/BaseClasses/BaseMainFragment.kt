/*
 * Abstract fragment base exposing mContext, captured in onAttach, and rootView for public reading
 * while only subclasses can assign them.
 */
package com.ixnevio.barsun_driver.BaseClasses

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

abstract class BaseMainFragment : Fragment() {
    lateinit var mContext: Context
        protected set
    lateinit var rootView: View
        protected set

    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }

    open fun checkImplementation() {

    }
}
