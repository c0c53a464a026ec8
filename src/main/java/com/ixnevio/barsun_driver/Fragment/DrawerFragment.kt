/*
 * Builds the driver's side-drawer content. onAttach captures the host context, then onCreateView
 * inflates the layout and setupView fills it from the driver in UserData.instance: version label,
 * avatar, split plate number, name and code. setupView also wires each menu row to a
 * DrawerListener call on the host. Separately, init attaches an ActionBarDrawerToggle to the
 * activity's DrawerLayout and toolbar. The host context must implement DrawerListener, because
 * every click handler casts it.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.ixnevio.barsun_driver.Interfaces.DrawerListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.user_data.UserData
import com.squareup.picasso.Picasso

/**
 * A simple [Fragment] subclass.
 * Use the [DrawerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class DrawerFragment : Fragment() {
    private var favoriteFrag : Fragment? = null
    /**
     * Set in onAttach, which runs before onCreateView, so setupView can use it for string
     * resources, Picasso and the DrawerListener casts.
     */
    lateinit var  mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onAttach(context: Context) {
        mContext=context
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        drawerView = inflater.inflate(R.layout.fragment_drawer,container,false)
        // setupView reads drawerView, so the inflation on the line above must come first.
        setupView()
        return drawerView
     }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawerView : View
    private var containerView: View? = null
    private var mDrawerLayout: DrawerLayout? = null

    private  fun setupView(){
        drawerView.findViewById<TextViewWithFont>(R.id.versionType).text=mContext.getString(R.string.version_type)+"  1.7.1"




        //Plaque
        val full = UserData.instance.driver?.activeVehicle?.plaque?:""
        Log.i("placText","full="+full)
        // Picasso is asked to load only when the avatar URL is non-null and non-empty; otherwise
        // userLogo keeps whatever image the layout gives it.
        if(!UserData.instance.driver?.avatar_url.isNullOrEmpty()){
            Picasso.with(mContext)
                .load(UserData.instance.driver?.avatar_url)
                .into(drawerView.findViewById<AppCompatImageView>(R.id.userLogo))
        }
        // Four slots, so a plate with fewer dash-separated parts leaves the remaining slots empty;
        // an absent plate splits to a single empty string, and every slot stays empty.
        var plaqueParts= mutableListOf("","","","")
        full.split("-").forEachIndexed { index, s ->
            plaqueParts[index]=s
        }
        drawerView.findViewById<TextViewWithFont>(R.id.irTxt).text=plaqueParts[0]

        // The first part goes to irTxt and the rest are shown in reverse order here, so
        // "AA-BBB-C-DD" shows "AA" in irTxt and "DD C BBB" in plaqTxt.
        drawerView.findViewById<TextViewWithFont>(R.id.plaqTxt).text=plaqueParts[3]+" "+plaqueParts[2]+" "+plaqueParts[1]
        // Each handler below casts mContext only at click time, so a host that lacks
        // DrawerListener fails only when a row is tapped.
        drawerView.findViewById<AppCompatImageView>(R.id.close).setOnClickListener {
            (mContext as DrawerListener).closeDrawer()
        }
        drawerView.findViewById<TextViewWithFont>(R.id.name).text=UserData.instance.driver?.first_name?:""
        drawerView.findViewById<TextViewWithFont>(R.id.code).text="کد: "+UserData.instance.driver?.code
        drawerView.findViewById<TextView>(R.id.addCredit).setOnClickListener {
            Log.i("clickDebug","clicked")
            (mContext as DrawerListener).addCredit()
        }
        drawerView.findViewById<TextView>(R.id.exit).setOnClickListener {
            Log.i("clickDebug","clicked")
            (mContext as DrawerListener).exit()
        }
        drawerView.findViewById<TextView>(R.id.bankInfo).setOnClickListener {
            Log.i("clickDebug","clicked")
            (mContext as DrawerListener).bankInfo()
        }
        drawerView.findViewById<TextView>(R.id.insurance).setOnClickListener {
            Log.i("clickDebug","clicked")
            (mContext as DrawerListener).insurance()
        }
        drawerView.findViewById<TextView>(R.id.rate).setOnClickListener {
            Log.i("clickDebug","clicked")
            (mContext as DrawerListener).rate()
        }
    }

    /**
     * The host calls this once its DrawerLayout exists. fragmentId is looked up through activity,
     * so the fragment must already be attached, or containerView stays null. The toggle redraws
     * the options menu each time the drawer fully opens or closes.
     */
    fun init(fragmentId: Int, drawerLayout: DrawerLayout, toolbar: Toolbar?) {
        containerView = activity?.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        val mDrawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open, R.string.close) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView);
                getActivity()?.invalidateOptionsMenu();
            }


            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView);
                getActivity()?.invalidateOptionsMenu();
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawerLayout?.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the DrawerLayout has laid out and restored its
        // open state, which keeps the toolbar's drawer icon in step with the drawer.
        mDrawerLayout?.post(Runnable { mDrawerToggle.syncState(); })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment. The parameters are not used.
         *
         * @return A new instance of fragment DrawerFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DrawerFragment().apply {
            }
    }
}
