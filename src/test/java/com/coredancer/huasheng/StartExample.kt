package com.coredancer.huasheng

import android.content.Context
import android.widget.TextView
import app.db.AppDatabaseHolder
import app.fetal.FloatingCounter
import com.coredancer.huasheng.fidget.FloatWindowService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Starts the app as Android (Robolectric) does, doing only the Flutter side's part: switches the
 * counter on, writes a session ending in -Dminutes minutes (60), and leaves the app. The bubble
 * that onPause shows is then tapped -Dtaps times (3). Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        callChannel(activity.get(), "enableFloat", true)
        val now = System.currentTimeMillis()
        writeFetal(app, 1, 0, now, now + System.getProperty("minutes", "60").toLong() * 60 * 1000)
        activity.pause()

        val service = Robolectric.buildService(FloatWindowService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1).get()
        val counter = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE))
                .views.filterIsInstance<FloatingCounter>().single()
        val text = counter.findViewById(R.id.textView) as TextView
        println("bubble: ${text.text}")
        repeat(System.getProperty("taps", "3").toInt()) {
            tap(counter)
            println("tap ${it + 1}, bubble: ${text.text}")
        }
        AppDatabaseHolder.instance.readableDatabase.rawQuery("select * from fetal_action", emptyArray()).use {
            while (it.moveToNext()) {
                println("fetal_action: id=${it.getLong(0)} fetal_id=${it.getLong(1)} click_time=${it.getLong(2)} create_at=${it.getLong(3)}")
            }
        }
    }

}
