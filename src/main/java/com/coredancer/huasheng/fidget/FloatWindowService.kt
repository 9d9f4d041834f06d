package com.coredancer.huasheng.fidget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.fetal.DragCallback
import app.fetal.Fetal
import app.fetal.FloatDismissReceiver
import app.fetal.FloatPrefs
import app.fetal.FloatingCounter
import app.fetal.PromptDismissListener
import app.fetal.PromptView
import com.coredancer.huasheng.R

/**
 * Shows the counting bubble for the Fetal passed as extra "fetal" in an overlay window, in the
 * foreground, with the move hint beside it until that has been shown once. While it runs, the
 * dismiss broadcast of the end-time alarm stops it.
 */
class FloatWindowService : Service(), DragCallback, PromptDismissListener {

    private lateinit var windowManager: WindowManager
    private val dismissReceiver = FloatDismissReceiver()
    private var counter: FloatingCounter? = null
    private var prompt: PromptView? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        registerReceiver(dismissReceiver, IntentFilter("huasheng.coredancer.com/dismissFloat"))
    }

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(1, notification())
        val fetal = intent?.getParcelableExtra<Fetal>("fetal") ?: return START_NOT_STICKY
        // A second start replaces the bubble.
        removeWindows()
        val counter = FloatingCounter(this, fetal, this).also { this.counter = it }
        counter.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // By default the bubble sits at the right edge, halfway down.
        val (x, y) = FloatPrefs.getFloatLocation()
                ?: Pair(resources.displayMetrics.widthPixels - counter.measuredWidth, resources.displayMetrics.heightPixels / 2)
        windowManager.addView(counter, layoutParams(x, y))
        if (FloatPrefs.isShowMovePrompt()) {
            // The hint's right edge meets the bubble's left edge, centred on it vertically.
            val prompt = PromptView(this).also { this.prompt = it }
            prompt.setOnPromptStateChangedListener(this)
            prompt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            windowManager.addView(prompt, layoutParams(x - prompt.measuredWidth,
                    y + (counter.measuredHeight - prompt.measuredHeight) / 2))
        }
        return START_NOT_STICKY
    }

    override fun onDrag(view: View, dX: Int, dY: Int) {
        val params = view.layoutParams as WindowManager.LayoutParams
        params.x += dX
        params.y += dY
        windowManager.updateViewLayout(view, params)
    }

    override fun onDragEnd(x: Int, y: Int) {
        val params = counter?.layoutParams as? WindowManager.LayoutParams ?: return
        FloatPrefs.saveFloatLocation(params.x, params.y)
    }

    override fun onDismiss() {
        prompt?.let { windowManager.removeView(it) }
        prompt = null
        FloatPrefs.setShowMovePrompt(false)
    }

    override fun onDestroy() {
        removeWindows()
        unregisterReceiver(dismissReceiver)
        super.onDestroy()
    }

    private fun removeWindows() {
        counter?.let { windowManager.removeView(it) }
        prompt?.let { windowManager.removeView(it) }
        counter = null
        prompt = null
    }

    @Suppress("DEPRECATION")
    private fun layoutParams(x: Int, y: Int) = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
    ).also {
        it.gravity = Gravity.TOP or Gravity.START
        it.x = x
        it.y = y
    }

    @Suppress("DEPRECATION")
    private fun notification(): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel("fetal_float", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, "fetal_float")
        } else {
            Notification.Builder(this)
        }
        return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).build()
    }

}
