package com.ixnevio.barsun_driver.Fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Adapters.NotificationRecyclerAdapter
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.models.NotificationItem
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.ReadNotifications
import com.ixnevio.barsun_driver.user_data.UserData

class NotificationFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var mView: View
    private var isUnreadMode = false
    val adapter: NotificationRecyclerAdapter by lazy {
        NotificationRecyclerAdapter(mContext)
    }
    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }
    companion object {
        @JvmStatic
        fun newInstance():NotificationFragment{
            return NotificationFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_notifiacation, container, false)
        setClickEvents()
        updateButtons()
        mView.findViewById<CardView>(R.id.newNotifCard).setOnClickListener {
            isUnreadMode = true
            // An empty list is not passed to the adapter, so whatever it showed before stays. The
            // old tab below always passes the list.
            if(UserData.getInstance().notificationList.isNotEmpty()) {
                adapter.setData(UserData.getInstance().notificationList, true)
            }

            updateButtons()
            // Marking as read happens on every tap of the unread tab, not only the first, because
            // readNotifications skips items already read.
            readNotifications()
        }
        mView.findViewById<CardView>(R.id.oldNotifCard).setOnClickListener {
            isUnreadMode = false
            adapter.setData(UserData.getInstance().notificationList, false)

            updateButtons()
        }
        mView.findViewById<RecyclerView>(R.id.recyclerClosed).layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mView.findViewById<RecyclerView>(R.id.recyclerClosed).adapter=adapter
        // The second value is logged negated, so "isGet=true" means the list has not been fetched
        // yet.
        Log.i("handleNotifTag", "onCreateView: list=${UserData.getInstance().notificationList.isEmpty()} isGet=${!UserData.getInstance().getNotificationList}")
        // Fetches only when the shared list is empty and no fetch has succeeded. After one
        // successful fetch that returned nothing, reopening shows "no message" instead of asking
        // the server again.
        if (UserData.getInstance().notificationList.isEmpty()&&!UserData.getInstance().getNotificationList){
            Log.i("handleNotifTag", "GET DATA")
            mView.findViewById<TextViewWithFont>(R.id.noMessage).gone()

            getNotifications()
        }
        else{
            Log.i("handleNotifTag", "ELSE")
            if (UserData.getInstance().notificationList.isEmpty()) mView.findViewById<TextViewWithFont>(R.id.noMessage).visible()
            else setupRecycler()
        }
        return mView
    }

    /**
     * Marks every unread item in the shared UserData list as read, locally first and then on the
     * server. Any non-null readAt counts as read here, so the placeholder "0.0" only has to be
     * non-null.
     */
    private fun readNotifications() {
        val notificationList:MutableList<NotificationItem> = UserData.getInstance().notificationList
        val notifications = ReadNotifications()
        // The local readAt is set as each id is collected, so the unread tab already shows them as
        // read before the request returns, and a second tap meanwhile finds nothing left to send.
        for(i in 0 until notificationList.size){
            if (notificationList[i].readAt==null){
                notifications.ids.add(notificationList[i].id)
                // mark as read locally before the server confirms
                notificationList[i].readAt = "0.0"
            }
        }
        // With no unread items no request is made, so the success path never runs and
        // unreadMessages is left as it was.
        if (notifications.ids.size!=0) HttpRequest.getInstance(mContext).report
                .readNotifications(notifications,object:IHttpCallBack<Any>{
                    override fun success(`object`: Any?) {
                        // The badge count is reset only on success. On failure or error the items
                        // are unread again, so the next tap of the unread tab sends them again.
                        UserData.getInstance().unreadMessages = 0
                        for (item in UserData.getInstance().notificationList){
                            if (item.readAt==null) item.readAt = "0.0"
                        }
                        (mContext as MainMapActivity).updateUnreadMessages()
                    }
                    override fun failed(error: String?) { notificationList.filter { it.id in notifications.ids }.forEach { it.readAt = null } }
                    override fun error(error: String?) { failed(error) }
                    override fun start() {}
                    override fun end() {}
                })

    }

    /**
     * The two tabs swap colours: the selected tab gets a white background and PColor text, and the
     * other gets the reverse. The badge is hidden when unreadMessages is zero or negative.
     */
    private fun updateButtons() {
        if (isUnreadMode){
            mView.findViewById<CardView>(R.id.newNotifCard).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.color_white))
            mView.findViewById<TextViewWithFont>(R.id.newNotifText).setTextColor(ContextCompat.getColor(mContext,R.color.PColor))

            mView.findViewById<CardView>(R.id.oldNotifCard).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.PColor))
            mView.findViewById<TextViewWithFont>(R.id.oldNotifText).setTextColor(ContextCompat.getColor(mContext,R.color.color_white))
        }
        else{
            mView.findViewById<CardView>(R.id.newNotifCard).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.PColor))
            mView.findViewById<TextViewWithFont>(R.id.newNotifText).setTextColor(ContextCompat.getColor(mContext,R.color.color_white))

            mView.findViewById<CardView>(R.id.oldNotifCard).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.color_white))
            mView.findViewById<TextViewWithFont>(R.id.oldNotifText).setTextColor(ContextCompat.getColor(mContext,R.color.PColor))
        }
        if (UserData.getInstance().unreadMessages>0){
            mView.findViewById<TextViewWithFont>(R.id.unreadMessage).text = "${UserData.getInstance().unreadMessages}"
            mView.findViewById<TextViewWithFont>(R.id.unreadMessage).visible()
        }else{
            mView.findViewById<TextViewWithFont>(R.id.unreadMessage).gone()
        }
    }

    /**
     * The adapter gets the same list object that UserData holds, so changing readAt in
     * readNotifications also changes what the adapter will show.
     */
    private fun setupRecycler() {
        adapter.setData(UserData.getInstance().notificationList, isUnreadMode)

    }

    private fun getNotifications() {
        HttpRequest.getInstance(mContext).report.getNotifications(object : IHttpCallBack<Any> {
            override fun success(`object`: Any?) {
                Log.i("handleNotifTag", "success :")
                Log.i("notifProcess", "success ")
                // This flag is set only on success. After a failure or error the next onCreateView
                // with an empty list fetches again.
                UserData.getInstance().getNotificationList = true
                if(UserData.getInstance().notificationList.isEmpty()){
                    mView.findViewById<TextViewWithFont>(R.id.noMessage).visible()
                }
                // The adapter is filled even when the list is empty, so it is cleared of any
                // earlier items.
                setupRecycler()
            }
            override fun failed(error: String?) {
                Log.i("handleNotifTag", "failed  error=$error")
            }
            override fun error(error: String?) {
                Log.i("handleNotifTag", "error  error=$error")

            }
            override fun start() {
                Log.i("handleNotifTag", "start")
                mView.findViewById<ProgressBar>(R.id.loading).visible()
            }
            override fun end() {
                Log.i("handleNotifTag", "end")
                mView.findViewById<ProgressBar>(R.id.loading).gone()
            }
        })
    }
    private fun setClickEvents() {
        // Closing goes through the host's back handling, which again assumes MainMapActivity.
        mView.findViewById<RelativeLayout>(R.id.close).setOnClickListener {
            (mContext as MainMapActivity).onBackPressed()
        }
    }
}
