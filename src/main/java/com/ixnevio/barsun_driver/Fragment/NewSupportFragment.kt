/*
 * A support tab that inflates fragment_new_support and, whenever it is reported visible to the
 * user, opens the phone dialer with a fixed number through an ACTION_DIAL intent.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.R

class NewSupportFragment : BaseMainFragment() {
    companion object {
        @JvmStatic
        fun newInstance() =
                NewSupportFragment().apply {
                    arguments = Bundle()
                }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_support  , container, false)
        return rootView
    }
    /**
     * ACTION_DIAL fills in the dialer without placing the call. The intent fires again on every
     * switch to visible, before the superclass records the hint.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser)
            mContext.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")))
        super.setUserVisibleHint(isVisibleToUser)
    }
}
