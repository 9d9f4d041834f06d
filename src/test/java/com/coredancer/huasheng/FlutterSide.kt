package com.coredancer.huasheng

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// What the Flutter side does, for the tests and the start example: calls over MainActivity's
// channel, and fetal rows written into huasheng.db through its own connection.

fun callChannel(activity: MainActivity, method: String, arguments: Any? = null): Any? {
    var answer: Any? = "no answer"
    activity.flutterEngine!!.dartExecutor.binaryMessenger.send(MainActivity.CHANNEL, MethodCall(method, arguments),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answer = result
                }

                override fun notImplemented() {
                    answer = "not implemented"
                }
            })
    return answer
}

fun writeFetal(context: Context, fetalId: Long, state: Int, startTime: Long, endTime: Long) {
    SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("huasheng.db"), null).use {
        it.execSQL("create table if not exists fetal(_id integer primary key autoincrement, fetal_id integer, " +
                "state integer, start_time integer, end_time integer)")
        it.insert("fetal", null, ContentValues().apply {
            put("fetal_id", fetalId)
            put("state", state)
            put("start_time", startTime)
            put("end_time", endTime)
        })
    }
}

fun touch(view: View, action: Int, x: Float, y: Float) {
    val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
    view.dispatchTouchEvent(event)
    event.recycle()
}

fun tap(view: View) {
    touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
    touch(view, MotionEvent.ACTION_UP, 10f, 10f)
}
