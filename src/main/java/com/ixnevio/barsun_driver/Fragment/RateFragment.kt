/*
 * Shows a driver rating screen with a profile tab and a league tab, filled from league data held
 * in UserData. When the fragment becomes visible, setUserVisibleHint draws any cached data at once
 * and then calls getData. The getData callback toggles the loading and no-data views, and on
 * success draws again through setData. setData fills the driver card, the league stats and the
 * rank list. It leaves the attendance bar to a global-layout pass, which calls updateProgress with
 * the measured bar width. The isProfileSelected flag is the only state the two tab listeners
 * share.
 */
package com.ixnevio.barsun_driver.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Adapters.LeagueRecyclerAdapter
import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.Responses.LeagueResponse
import com.ixnevio.barsun_driver.server.Responses.LeagueResult
import com.ixnevio.barsun_driver.user_data.UserData
import com.squareup.picasso.Picasso

class RateFragment : BaseMainFragment() {
    /**
     * Tracks which tab is shown. Each tab listener checks it first, so tapping the tab that is
     * already selected does nothing. The listener then flips the flag before restyling the tabs.
     */
    var isProfileSelected = true
    /**
     * Recreated on each setData call, so it only ever holds the latest rank list.
     */
    lateinit var adapter: LeagueRecyclerAdapter

    companion object {
        @JvmStatic
        fun newInstance() = RateFragment()
    }

    /**
     * Only wires up tab switching here; content is filled later by setData once the fragment
     * becomes visible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rate,container,false)

        // Selecting profile highlights its tab, shows its underline and layout, greys out the
        // league tab and hides the league layout.
        rootView.findViewById<ConstraintLayout>(R.id.profileTab).setOnClickListener {
            if (!isProfileSelected){
                isProfileSelected = true
                rootView.rootView.findViewById<ConstraintLayout>(R.id.profileTab).setBackgroundColor(rootView.rootView.resources.getColor(R.color.PColor_dark))
                rootView.rootView.findViewById<TextViewWithFont>(R.id.tv_profile).setTextColor(rootView.rootView.resources.getColor(R.color.white))
                rootView.rootView.findViewById<View>(R.id.line_profile).visible()
                rootView.rootView.findViewById<View>(R.id.line_league).gone()
                rootView.rootView.findViewById<ConstraintLayout>(R.id.leagueTab).setBackgroundColor(rootView.rootView.resources.getColor(R.color.gray))
                rootView.rootView.findViewById<TextViewWithFont>(R.id.tv_league).setTextColor(rootView.rootView.resources.getColor(R.color.PColor_dark))
                rootView.rootView.findViewById<ConstraintLayout>(R.id.profile_layout).visible()
                rootView.rootView.findViewById<ConstraintLayout>(R.id.league_layout).gone()

            }
        }
        // Mirrors the profile listener with the roles swapped, so the two tabs always end in
        // opposite styles.
        rootView.findViewById<ConstraintLayout>(R.id.leagueTab).setOnClickListener {
            if (isProfileSelected){
                isProfileSelected = false
                rootView.rootView.findViewById<ConstraintLayout>(R.id.leagueTab).setBackgroundColor(rootView.rootView.resources.getColor(R.color.PColor_dark))
                rootView.rootView.findViewById<TextViewWithFont>(R.id.tv_league).setTextColor(rootView.rootView.resources.getColor(R.color.white))
                rootView.rootView.findViewById<ConstraintLayout>(R.id.profileTab).setBackgroundColor(rootView.rootView.resources.getColor(R.color.gray))
                rootView.rootView.findViewById<TextViewWithFont>(R.id.tv_profile).setTextColor(rootView.rootView.resources.getColor(R.color.PColor_dark))
                rootView.rootView.findViewById<View>(R.id.line_profile).gone()
                rootView.rootView.findViewById<View>(R.id.line_league).visible()
                rootView.rootView.findViewById<ConstraintLayout>(R.id.league_layout).visible()
                rootView.rootView.findViewById<ConstraintLayout>(R.id.profile_layout).gone()

            }
        }
        return rootView
    }
    /**
     * progressWidth is in pixels; worksDay and allMonthDay only feed the two labels beside the
     * bar.
     */
    fun updateProgress(progressWidth: Float, worksDay : Int, allMonthDay: Int ){
        rootView.findViewById<TextViewWithFont>(R.id.currentDay).text = "روز $worksDay ام"
        rootView.findViewById<TextViewWithFont>(R.id.end).text = "روز $allMonthDay"
        // A fresh LayoutParams carries no constraints, which is why the ConstraintSet below must
        // attach the card again.
        rootView.findViewById<CardView>(R.id.progress).layoutParams = ConstraintLayout.LayoutParams(
            progressWidth.toInt(),requireContext().resources.getDimension(R.dimen._20sdp).toInt())
        // Cloning the current layout keeps every other view's constraints. The card is pinned to
        // the right, top and bottom of the bar image, so its width grows out from the image's
        // right edge.
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootView.findViewById<ConstraintLayout>(R.id.progressLayout))
        constraintSet.connect(rootView.findViewById<CardView>(R.id.progress).id, ConstraintSet.RIGHT, rootView.findViewById<ImageView>(R.id.main).id, ConstraintSet.RIGHT)
        constraintSet.connect(rootView.findViewById<CardView>(R.id.progress).id, ConstraintSet.TOP, rootView.findViewById<ImageView>(R.id.main).id, ConstraintSet.TOP)
        constraintSet.connect(rootView.findViewById<CardView>(R.id.progress).id, ConstraintSet.BOTTOM, rootView.findViewById<ImageView>(R.id.main).id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(rootView.findViewById<ConstraintLayout>(R.id.progressLayout))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Cached data is drawn first so the screen is not blank while the request runs; the
        // request then draws it again.
        if (isVisibleToUser){
            if (UserData.getInstance().leagueData != null){
                UserData.getInstance().leagueData?.let { setData(it) }
            }
            getData()
        }
    }

    fun getData() {
        val apiManager = HttpRequest.getInstance(requireContext()).service
        apiManager.getLeagueData(object : IHttpCallBack<LeagueResponse> {
            // The response argument is only logged; what gets drawn comes from
            // UserData.leagueData. Missing leagueData and a missing league object both count as no
            // data.
            override fun success(response: LeagueResponse?) {
                Log.i("LeagueDAtaApi", "success leagueResponse=$response")
                if (UserData.getInstance().leagueData == null || UserData.getInstance().leagueData?.league == null) {
                    rootView.findViewById<RelativeLayout>(R.id.no_data).visible()
                } else {
                    UserData.getInstance().leagueData?.let { setData(it) }
                }

            }

            override fun failed(error: String?) {
                Log.i("LeagueDAtaApi", "failed $error")
                // Shows a fixed connection message whatever the error text is.
                showError(mContext.getString(R.string.error_connection))
            }

            override fun error(error: String?) {
                Log.i("LeagueDAtaApi", "error $error")
                // Null or the marker "EMPTY" falls back to the generic response message; any other
                // text is shown to the user as is.
                if (error == null || error == "EMPTY") {
                    showError(mContext.getString(R.string.response_connection))
                } else {
                    showError(error)
                }
            }

            // Hides any earlier no-data notice so it does not linger behind the loading view.
            override fun start() {
                Log.i("LeagueDAtaApi", "start")
                rootView.findViewById<RelativeLayout>(R.id.loadingView).visible()
                rootView.findViewById<RelativeLayout>(R.id.no_data).gone()
            }

            // Only hides the loading view; no-data visibility stays as success left it.
            override fun end() {
                Log.i("LeagueDAtaApi", "end")
                rootView.findViewById<RelativeLayout>(R.id.loadingView).gone()
            }


        })



    }

    /**
     * Reads almost everything from leagueData, but takes the absent flag from UserData's driver.
     */
    private fun setData(leagueData: LeagueResult) {
        val rootView = rootView
        // A missing first or last name becomes empty, so with no driver the name text is a single
        // space.
        rootView.findViewById<TextViewWithFont>(R.id.name).text = "${leagueData.driver?.firstName ?: ""} ${leagueData.driver?.lastName ?: ""}"
        // Shows the red status icon for an absent driver and the normal icon otherwise, including
        // when driver is null.
        if (UserData.getInstance().driver?.absent == true){
            rootView.findViewById<ImageView>(R.id.state_status_red).visible()
            rootView.findViewById<ImageView>(R.id.state_status).gone()
        }else{
            rootView.findViewById<ImageView>(R.id.state_status).visible()
            rootView.findViewById<ImageView>(R.id.state_status_red).gone()
        }
        // A null or blank avatar URL leaves the userLogo image as it was.
        if(leagueData.driver?.avatarUrl.isNullOrBlank().not()){
            Picasso.with(mContext).load(leagueData.driver?.avatarUrl).into(rootView.findViewById<AppCompatImageView>(R.id.userLogo));
        }

        rootView.findViewById<ConstraintLayout>(R.id.rootLayout).setOnClickListener {
        }
        rootView.findViewById<TextViewWithFont>(R.id.driveDays).text = "${leagueData.driver?.daysSinceEmployment ?: 0 } روز همکاری با بارسان"
        rootView.findViewById<TextViewWithFont>(R.id.driveType).text = "${leagueData.driver?.vehicleType?.name ?: "نامشخص"}"
        // The fallbacks 30 and 10 apply only when league or its counts are null. division is the
        // filled fraction: 15 of 30 days gives 0.5.
        val totalDay = leagueData.league?.workDaysCount ?: 30
        val nowDay = leagueData.league?.attendanceCount ?: 10
        val division = nowDay.toFloat() / totalDay.toFloat()

        // The progress width depends on the measured width of the bar image, known only after layout
        val viewTreeObserver = rootView.rootView.findViewById<ImageView>(R.id.main).viewTreeObserver;
        // The listener captures division, nowDay and totalDay from this call.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself on the first call sizes the bar once per setData; each setData
                // call registers a new listener.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                val view = rootView.rootView.findViewById<ImageView>(R.id.main)
                val width = view.measuredWidth
                // Example: a fraction of 0.5 and a measured width of 600 px give a 300 px card.
                val progressWidth = division * width
                updateProgress(
                    progressWidth,
                    nowDay,
                    totalDay
                )
            }
        })
        // Each count falls back to 0 in its label when league or the field is null.
        rootView.findViewById<TextViewWithFont>(R.id.tv_working_days).text = "${leagueData.league?.overallAttendanceCount ?: 0} روز "
        rootView.findViewById<TextViewWithFont>(R.id.tv_score).text = "${leagueData.league?.score ?: 0} امتیاز "
        rootView.findViewById<TextViewWithFont>(R.id.tv_total_score).text = "${ leagueData.league?.overallScore ?: 0} امتیاز "
        rootView.findViewById<TextViewWithFont>(R.id.tv_category).text = "${leagueData.league?.description ?: "نا مشخص" }"
        rootView.findViewById<TextViewWithFont>(R.id.tv_category_count).text = "${leagueData.league?.consecutiveCountText ?:""}"
        // With no logo, a fallback image is shown in place of the league logo; a logo shows the
        // logo again and hides the fallback.
        if (leagueData.league?.logo.isNullOrEmpty()){
            rootView.findViewById<AppCompatImageView>(R.id.league_logo).gone()
            rootView.findViewById<AppCompatImageView>(R.id.league_logo_test).visible()
        }else{
            rootView.findViewById<AppCompatImageView>(R.id.league_logo).visible()
            rootView.findViewById<AppCompatImageView>(R.id.league_logo_test).gone()
            leagueData.league?.logo?.let { Picasso.with(mContext).load(it).into( rootView.findViewById<AppCompatImageView>(R.id.league_logo)) }
        }


        rootView.findViewById<TextViewWithFont>(R.id.listTitle).text = "${leagueData.league?.status_text ?:""}"
        // A new adapter and layout manager are set on every call, replacing the previous list
        // state.
        adapter = LeagueRecyclerAdapter(requireContext())
        rootView.findViewById<RecyclerView>(R.id.recyclerLeague).adapter = adapter
        rootView.findViewById<RecyclerView>(R.id.recyclerLeague).layoutManager = LinearLayoutManager(requireContext())
        val myPosition = leagueData.myIndexPosition
        // The rank list is loaded before the scroll below, so the target position exists.
        adapter.resetAdapter(leagueData.ranks)

        // Position 0 already sits at the top, and negative values skip scrolling altogether.
        if (myPosition >0){
            rootView.findViewById<RecyclerView>(R.id.recyclerLeague).layoutManager?.scrollToPosition(myPosition)
        }
    }

    /**
     * Uses mContext from the base class and a long toast duration.
     */
    private fun showError(error: String) {
        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show()
    }
}
