/*
 * Builds and shows a server-configured alert dialog from a Gson-mapped Builder, usually parsed
 * from JSON with withJson. The constructor applies the Builder's text, colors, sizes and gravity
 * to the views. It then wires up to two buttons, loads an optional icon with Picasso and starts an
 * optional alert sound, and the dismiss listener releases that sound. Each button runs one action:
 * dismiss, relaunch AuthActivity and exit, exit outright, or call a server URL, with the shared
 * calling flag blocking overlapping requests. After a successful server call from a click button,
 * refresh fetches data and rebroadcasts any stored dialog config.
 */
package com.ixnevio.barsun_driver.Utils

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.ServerDialog.AlarmType.*
import com.ixnevio.barsun_driver.Utils.ServerDialog.ClickMode.*
import com.ixnevio.barsun_driver.Utils.ServerDialog.ServerDialogAction.*
import com.ixnevio.barsun_driver.Utils.ServerDialog.TextGravity.*
import com.ixnevio.barsun_driver.Utils.ServerDialog.TextSize.*
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.Responses.GetDataResponse
import com.ixnevio.barsun_driver.server.Responses.ServerDialogResponse
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.picasso.Picasso

/**
 * All view setup runs in init, so an instance is fully configured once built and only needs show;
 * builder is read again later by the button handlers for dialogId.
 */
class ServerDialog(val mContext: Context, val builder: Builder) {

    val dialog: Dialog
    /**
     * Set true in a request's start callback and false in end; while it is true the SERVICE
     * branches issue no request, so repeated taps during a call are ignored.
     */
    internal var calling = false
    /**
     * Non-null only when withAlarm is on and until dismissal; every use goes through ?. so the
     * no-sound case needs no checks.
     */
    internal var mediaPlayer : MediaPlayer? = null

    init {
        Log.i("dialogBuidelrJson", "json=${Gson().toJson(builder)}")
        dialog = Dialog(mContext)
        dialog.apply {
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.server_dilaog_layout)
            // A transparent window background leaves the CardView color set below as the only
            // visible background.
            window?.setBackgroundDrawableResource(R.color.transparent)
            if (builder.animated) {
                window?.attributes?.windowAnimations = R.style.PauseDialogAnimation
            }
            // When cancelable is false, back press and outside touches do nothing, and only a
            // button action can close the dialog.
            setCancelable(builder.cancelable)
        }

        //ALL DIALOG VIEWS
        dialog.findViewById<TextView>(R.id.title).apply {
            text = builder.title
            // parseColor throws IllegalArgumentException on a string it cannot parse, and that
            // escapes the constructor, so every color field must hold a valid color string.
            setTextColor(
                    android.graphics.Color.parseColor(builder.titleColor)
            )
            // This resolves to the private TextSize extension below, not TextView's float
            // overload.
            setTextSize(builder.titleSize)
            setTextGravity(builder.titleGravity)
        }
        dialog.findViewById<TextView>(R.id.subTitle).apply {
            text = builder.subtitle
            setTextColor(
                    android.graphics.Color.parseColor(builder.subtitleColor)
            )
            setTextSize(builder.subtitleSize)
            setTextGravity(builder.subtitleGravity)
        }
        val size = builder.buttons.size
        // Exactly one button shows only the first slot. Two or more fill both slots from entries 0
        // and 1, and entries past the second are ignored. With none, both slots are hidden.
        if (size == 1) {
            dialog.findViewById<TextView>(R.id.secondButton).gone()
            dialog.findViewById<TextView>(R.id.firstButton).visible()
            val button = builder.buttons[0]
            // handleButton uses the receiver for dismiss and context and the extra dialog argument
            // to find the loading bar; both are the same Dialog here.
            dialog.handleButton(button, dialog.findViewById<TextView>(R.id.firstButton), dialog)
        } else if (size > 1) {
            dialog.findViewById<TextView>(R.id.secondButton).visible()
            dialog.findViewById<TextView>(R.id.firstButton).visible()
            val button1 = builder.buttons[0]
            val button2 = builder.buttons[1]
            dialog.handleButton(button1, dialog.findViewById<TextView>(R.id.firstButton), dialog)
            dialog.handleButton(button2, dialog.findViewById<TextView>(R.id.secondButton), dialog)
        } else {
            dialog.findViewById<TextView>(R.id.firstButton).gone()
            dialog.findViewById<TextView>(R.id.secondButton).gone()
        }
        dialog.findViewById<CardView>(R.id.cardRoot).apply {
            setCardBackgroundColor(
                    android.graphics.Color.parseColor(builder.backgroundColor)
            )
        }
        if (builder.showIcon) {
            dialog.findViewById<ImageView>(R.id.icon).visible()
            // With showIcon on but a null or empty URL, the icon view stays visible with whatever
            // the layout gives it.
            if (builder.iconImage != null && builder.iconImage!!.length > 0) {
                Picasso.with(mContext)
                        .load(builder.iconImage).fit().centerCrop()
                        .into(dialog.findViewById<ImageView>(R.id.icon))
            }
        } else {
            dialog.findViewById<ImageView>(R.id.icon).gone()
        }

        if (builder.soundMode.withAlarm) {
            // The when covers every AlarmType, so no else branch is needed; MediaPlayer.create
            // returns null if the sound cannot be prepared, which the ?. calls below absorb.
            mediaPlayer = when (builder.soundMode.alarmType) {
                DING -> MediaPlayer.create(mContext,com.ixnevio.barsun_driver.R.raw.cancell)
                RING -> MediaPlayer.create(mContext,com.ixnevio.barsun_driver.R.raw.newserv)
            }
            mediaPlayer?.start()
            // For a repeatable sound, restarting on completion loops it until dismissal; otherwise
            // completion only logs.
            mediaPlayer?.setOnCompletionListener {
                Log.i("mediaPlayeCompelete", "CALLED")
                if (builder.soundMode.repeatable) {
                    it.start()
                }
            }
        }

        // This is the only place the player is released; actions stop it first, and nulling it
        // keeps later ?. calls off a released player.
        dialog.setOnDismissListener {
            Log.i("dilaogCancelListener", "setOnDismissListener  CALLED")
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * Sets the button's look from buttonData and attaches either a click or a long-click listener
     * that dispatches on buttonData.action.
     */
    private fun Dialog.handleButton(buttonData: CommandButton, button: TextView, dialog: Dialog) {
        Log.i("ButtonDebugTest", "buttonData:$buttonData")
        button.text = buttonData.buttonText
        button.setTextColor(
                android.graphics.Color.parseColor(buttonData.buttonTextColor)
        )
        button.setTextSize(buttonData.buttonTextSize)
        button.setTextGravity(buttonData.buttonTextGravity)
        // Only CLICK gets a plain click listener; LONG_CLICK falls to the long-press branch.
        if (buttonData.clickMode == ClickMode.CLICK) {
            button.setOnClickListener {
                when (buttonData.action) {

                    NONE -> {
                        mediaPlayer?.stop()
                        dismiss()
                    }

                    RESTART -> {
                        mediaPlayer?.stop()
                        this.dismiss()
                        // Schedule AuthActivity to start shortly, then kill the process
                        val mStartActivity = Intent(context, AuthActivity::class.java)
                        val mPendingIntentId = 123456
                        // With FLAG_CANCEL_CURRENT, an existing PendingIntent for the same request
                        // code and intent is cancelled and replaced; FLAG_IMMUTABLE is required on
                        // newer Android when targeting recent SDKs.
                        val mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        // The alarm is held by the system, so after System.exit ends this process
                        // the activity still starts about 100 ms later in a new one; RTC does not
                        // wake a sleeping device.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
                        System.exit(0)
                    }

                    FINISH -> {
                        this.dismiss()
                        mediaPlayer?.stop()
                        // Ends the process with a nonzero status, and no relaunch is scheduled.
                        System.exit(1361)
                    }

                    SERVICE -> {

                        // Every ":command_id" is replaced, e.g. actionUrl
                        // "commands/:command_id/accept" with dialogId "42" gives
                        // "commands/42/accept"; a URL without the placeholder is sent unchanged,
                        // and the default dialogId is "-1".
                        val url = buttonData.actionUrl.replace(":command_id", builder.dialogId)
                        if (!calling) {
                            HttpRequest.getInstance(context)
                                    .service.serverDialog(
                                    url,
                                    object : IHttpCallBack<ServerDialogResponse> {
                                        override fun start() {
                                            Log.i("actionService", "start")
                                            calling = true
                                            dialog.findViewById<ProgressBar>(R.id.loading).visible()
                                        }

                                        override fun success(response: ServerDialogResponse) {
                                            Log.i("actionService", "success")
                                            // Clearing the stored config before refresh means
                                            // refresh only rebroadcasts a config stored after this
                                            // point, not the dialog just answered.
                                            SharedPreference.setServerDialogConfig(null, mContext)
                                            mediaPlayer?.stop()
                                            dismiss()
                                            refresh()
                                        }

                                        override fun failed(error: String) {
                                            Log.i("actionService", "failed error=$error")
                                            // failed shows a generic connection message, while
                                            // error shows the server's own text; both leave the
                                            // dialog open for a retry once end resets calling.
                                            Toast.makeText(context, context.getString(R.string.server_connection), Toast.LENGTH_LONG).show()
                                        }

                                        override fun error(error: String) {
                                            Log.i("actionService", "error error=$error")
                                            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                        }

                                        override fun end() {
                                            Log.i("actionService", "end")
                                            // If end were not reached, calling would stay true and
                                            // every later SERVICE tap would be ignored.
                                            calling = false
                                            dialog.findViewById<ProgressBar>(R.id.loading).gone()
                                        }

                                    })
                        }
                    }

                }
            }

        } else {
            button.setOnLongClickListener {
                // On this path the sound stops before any action, SERVICE included, while the
                // click path leaves it playing during a request.
                mediaPlayer?.stop()
                when (buttonData.action) {
                    NONE -> {
                        mediaPlayer?.stop()
                        dismiss()
                    }
                    RESTART -> {
                        mediaPlayer?.stop()
                        this.dismiss()
                        // Schedule AuthActivity to start shortly, then kill the process
                        val mStartActivity = Intent(context, AuthActivity::class.java)
                        val mPendingIntentId = 123456
                        val mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
                        System.exit(0)
                    }
                    FINISH -> {
                        mediaPlayer?.stop()
                        this.dismiss()
                        System.exit(1361)
                    }
                    SERVICE -> {

                        val url = buttonData.actionUrl.replace(":command_id", builder.dialogId)
                        if (!calling) {
                            HttpRequest.getInstance(context)
                                    .service.serverDialog(
                                    url,
                                    object : IHttpCallBack<ServerDialogResponse> {
                                        override fun start() {
                                            calling = true
                                            dialog.findViewById<ProgressBar>(R.id.loading).visible()
                                        }

                                        override fun success(response: ServerDialogResponse) {
                                            // This success only dismisses: it neither clears the
                                            // stored config nor calls refresh, unlike the click
                                            // path.
                                            dismiss()
                                        }

                                        override fun failed(error: String) {
                                            Toast.makeText(context, context.getString(R.string.server_connection), Toast.LENGTH_LONG).show()
                                        }

                                        override fun error(error: String) {
                                            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                        }

                                        override fun end() {
                                            calling = false
                                            dialog.findViewById<ProgressBar>(R.id.loading).gone()
                                        }

                                    })
                        }
                    }
                }
                // Returning true consumes the long press, so no click event follows it.
                true
            }
        }
    }

    /**
     * Fetches data, then, if a dialog config is stored, sends "TURN_ON" followed by
     * "SERVER_DIALOG" carrying the raw JSON under "config"; failures only log.
     */
    internal fun refresh() {
        HttpRequest.getInstance(mContext)
                .auth
                .getData(object : IHttpCallBack<GetDataResponse> {
                    override fun start() {
                        Log.i("PgetData", "Start")
                    }

                    override fun success(response: GetDataResponse) {
                        Log.i("PgetData", "Success")
                        if (SharedPreference.getServerDialogConfig(mContext) != null) {
                            // The second read is asserted non-null on the strength of the check
                            // just above.
                            val serverDialogConfig = SharedPreference.getServerDialogConfig(mContext)!!
                            val builder = Gson().fromJson(serverDialogConfig, ServerDialog.Builder::class.java)
                            // A forced config stays stored and is broadcast again on every later
                            // refresh; a non-forced one is cleared so it goes out only once.
                            if (!builder.force) {
                                SharedPreference.setServerDialogConfig(null, mContext)
                            }
                            val i = Intent("SERVER_DIALOG").apply {
                                putExtra("config", serverDialogConfig)
                            }
                            mContext.sendBroadcast(Intent("TURN_ON"))
                            mContext.sendBroadcast(i)
                        }

                    }

                    override fun failed(error: String) {
                        Log.i("PgetData", "failed $error")
                    }

                    override fun error(error: String) {
                        Log.i("PgetData", "Error $error")
                    }

                    override fun end() {
                        Log.i("PgetData", "End")
                    }

                })
    }

    fun show() {
        dialog.show()
    }

    private fun TextView.setTextSize(size: TextSize) {
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX or the size would be
        // scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, when (size) {
            SMALL -> mContext.resources.getDimension(R.dimen._3ssp)
            MEDIUM -> mContext.resources.getDimension(R.dimen._5ssp)
            NORMAL -> mContext.resources.getDimension(R.dimen._7ssp)
            BIG -> mContext.resources.getDimension(R.dimen._8ssp)
        })

    }

    private fun TextView.setTextGravity(gravity: TextGravity) {
        when (gravity) {
            // LEFT and RIGHT are absolute gravities, so they do not flip in right-to-left layouts.
            LEFT -> {
                this.gravity = Gravity.LEFT
            }
            CENTER -> {
                this.gravity = Gravity.CENTER
            }
            RIGHT -> {
                this.gravity = Gravity.RIGHT
            }
        }
    }

    /**
     * Stored in the Builder, but the constructor does not read it.
     */
    enum class ServerDialogType {
        NORMAL
    }

    enum class ServerDialogAction {
        NONE, RESTART, FINISH, SERVICE
    }

    class Builder {

        @Expose
        @SerializedName("dialogType")
        var dialogType: ServerDialogType = ServerDialogType.NORMAL

        @Expose
        @SerializedName("title")
        var title: String = "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f"
        @Expose
        @SerializedName("titleColor")
        var titleColor: String = "#FFFFFF"
        @Expose
        @SerializedName("titleSize")
        var titleSize: TextSize = MEDIUM
        @Expose
        @SerializedName("titleGravity")
        var titleGravity: TextGravity = CENTER

        @Expose
        @SerializedName("subtitle")
        var subtitle: String = "\u0634\u0645\u0627 \u06cc\u06a9 \u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f"
        @Expose
        @SerializedName("subtitleColor")
        var subtitleColor: String = "#FFFFFF"
        @Expose
        @SerializedName("subtitleSize")
        var subtitleSize: TextSize = SMALL
        @Expose
        @SerializedName("subtitleGravity")
        var subtitleGravity: TextGravity = CENTER

        /**
         * Serialized as "commandId"; the SERVICE handlers substitute it into actionUrl.
         */
        @Expose
        @SerializedName("commandId")
        var dialogId: String = "-1"

        @Expose
        @SerializedName("buttons")
        var buttons: MutableList<CommandButton> = mutableListOf()

        @Expose
        @SerializedName("backgroundColor")
        var backgroundColor: String = "#000051"

        @Expose
        @SerializedName("showIcon")
        var showIcon: Boolean = true
        @Expose
        @SerializedName("iconImage")
        var iconImage: String? = null

        @Expose
        @SerializedName("cancelable")
        var cancelable: Boolean = true
        @Expose
        @SerializedName("animated")
        var animated: Boolean = true
        @Expose
        @SerializedName("force")
        var force: Boolean = false

        @Expose
        @SerializedName("soundMode")
        var soundMode: DialogSound = DialogSound()


        /**
         * Building runs all view setup and, with withAlarm on, starts the sound right away, before
         * show is called.
         */
        fun build(mContext: Context): ServerDialog {
            return ServerDialog(mContext, this)
        }

        companion object {

            fun withJson(jsonConfig: String): Builder {
                // Invalid JSON makes Gson throw JsonSyntaxException; enum fields are matched by
                // constant name.
                return Gson().fromJson(jsonConfig ,Builder::class.java)
            }

            const val apiAddress = "http://api.driver-app.example/api/driver/commands/ID/accept"
        }
    }

    /**
     * With the defaults, the alert sound is on, uses DING, and plays once.
     */
    class DialogSound() {

        @Expose
        @SerializedName("repeatable")
        var repeatable: Boolean = false
        @Expose
        @SerializedName("withAlarm")
        var withAlarm: Boolean = true
        @Expose
        @SerializedName("alarmType")
        var alarmType: AlarmType = DING

    }

    enum class ClickMode {
        CLICK, LONG_CLICK
    }

    enum class AlarmType {
        DING,
        RING,
    }

    /**
     * Every constructor parameter has a default, so Kotlin also generates a no-arg constructor,
     * which lets Gson keep these defaults for fields missing from the JSON.
     */
    data class CommandButton(

            @Expose
            @SerializedName("clickMode")
            var clickMode: ClickMode = CLICK,
            @Expose
            @SerializedName("buttonTextColor")
            var buttonTextColor: String = "#000051",
            @Expose
            @SerializedName("buttonTextSize")
            var buttonTextSize: TextSize = MEDIUM,
            @Expose
            @SerializedName("buttonTextGravity")
            var buttonTextGravity: TextGravity = CENTER,
            @Expose
            @SerializedName("buttonText")
            var buttonText: String = "\u062a\u0627\u06cc\u06cc\u062f",
            @Expose
            @SerializedName("action")
            var action: ServerDialogAction = NONE,
            @Expose
            @SerializedName("actionUrl")
            var actionUrl: String = "") {
    }

    /**
     * Mapped by setTextSize to dimension resources, from smallest for SMALL to largest for BIG,
     * with NORMAL above MEDIUM.
     */
    enum class TextSize {
        SMALL,
        MEDIUM,
        NORMAL,
        BIG
    }

    enum class TextGravity {
        LEFT,
        CENTER,
        RIGHT
    }
}
