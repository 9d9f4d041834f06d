/*
 * Shows and hides the float window as the activity's lifecycle changes, and answers Flutter
 * channel calls that turn the float on or off. onResume loads the preferences and caches the
 * enabled flag. If the flag is set, onPause starts FloatWindowService with the latest unfinished
 * fetal record. It also sets an alarm at that record's endTime that broadcasts dismissFloat for
 * FloatDismissReceiver. onDestroy stops the service only if this object started it.
 */
package app.fetal

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.db.AppDatabaseHolder
import com.coredancer.huasheng.fidget.FloatWindowService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object FloatWindowManager {

    /**
     * null means not yet loaded; handleMethodCall and onResume fill it in.
     */
    private var floatEnabled: Boolean? = null
    private var floatShown = false

    private fun showFloat(context: Context) {
        val record = AppDatabaseHolder.instance.getLatestFetal() ?: return
        // 检查是否已过期
        val disTime = System.currentTimeMillis() - record.endTime
        // A disTime of zero or more means endTime has passed; an endTime 1000 ms in the future
        // gives -1000 and goes on.
        if (disTime >= 0) return
        floatShown = true
        // From API 26 (O) onward, startForegroundService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(Intent(context, FloatWindowService::class.java).putExtra("fetal", record))
        } else {
            context.startService(Intent(context, FloatWindowService::class.java).putExtra("fetal", record))
        }
        // FLAG_CANCEL_CURRENT cancels any earlier dismiss intent, so an alarm set for an older
        // record no longer fires.
        PendingIntent.getBroadcast(
                context, 0, Intent("huasheng.coredancer.com/dismissFloat"), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ).let { pendingIntent ->
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .set(AlarmManager.RTC_WAKEUP, record.endTime, pendingIntent)
        }
        Log.d("acmeapps", "show float widget")
    }

    fun hideFloat(context: Context) {
        floatShown = false
        context.stopService(Intent(context, FloatWindowService::class.java))
    }

    fun handleMethodCall(context: Context, methodCall: MethodCall, callback: MethodChannel.Result) {
        when (methodCall.method) {
            "enableFloat" -> (methodCall.arguments as Boolean).also {
                this.floatEnabled = it
                FloatPrefs.setFloatEnable(it)
                callback.success(null)
            }
            "isFloatEnable" -> callback.success(this.floatEnabled)
            else -> callback.notImplemented()
        }
    }

    fun onResume(context: Context) {
        FloatPrefs.initPreferences(context)
        // Reads the stored flag only when nothing is cached, so a value set by enableFloat is
        // kept.
        floatEnabled ?: FloatPrefs.isFloatEnable().also { floatEnabled = it }
    }

    fun onPause(context: Context) {
        Log.d("acmeapps", "onPause $floatEnabled")
        if (floatEnabled == true) {
            showFloat(context)
        }
    }

    fun onDestroy(context: Context) {
        if (floatShown) hideFloat(context)
    }

}
