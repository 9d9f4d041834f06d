package com.coredancer.huasheng

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.db.AppDatabaseHolder
import app.fetal.Fetal
import app.fetal.FetalAction
import app.fetal.FloatPrefs
import app.fetal.FloatWindowManager
import app.fetal.FloatingCounter
import app.fetal.PromptView
import com.coredancer.huasheng.fidget.FloatWindowService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatingCounterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()
    private val hour = 60 * 60 * 1000L

    private fun launch(enabled: Boolean): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java).setup().also { callChannel(it.get(), "enableFloat", enabled) }

    /** Leaves the app with the counter on and a session running, and runs the service that starts. */
    private fun showBubble(): FloatWindowService {
        val activity = launch(true)
        writeFetal(app, 7, 0, now - hour, now + hour)
        activity.pause()
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(FloatWindowService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** The service's windows; the activity's own window is left out. */
    private fun windows(service: FloatWindowService) = Shadow.extract<ShadowWindowManagerImpl>(
            service.getSystemService(Context.WINDOW_SERVICE)).views.filter { it is FloatingCounter || it is PromptView }

    private fun bubble(service: FloatWindowService) = windows(service).filterIsInstance<FloatingCounter>().single()

    private fun text(counter: FloatingCounter) = (counter.findViewById(R.id.textView) as TextView).text.toString()

    @Test
    fun enableFloatIsStoredAnsweredAndReadAgainOnRestart() {
        val activity = launch(true)
        assertNull(callChannel(activity.get(), "enableFloat", true))
        assertEquals(true, callChannel(activity.get(), "isFloatEnable"))
        assertEquals("not implemented", callChannel(activity.get(), "showFloat"))
        assertTrue(FloatPrefs.isFloatEnable())
        // A restart begins with nothing in memory.
        FloatWindowManager::class.java.getDeclaredField("floatEnabled").apply { isAccessible = true }.set(null, null)
        assertEquals(true, callChannel(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "isFloatEnable"))
    }

    @Test
    fun leavingTheAppStartsTheBubbleWithTheSessionAndAnAlarmAtItsEnd() {
        val activity = launch(true)
        writeFetal(app, 7, 0, now, now + hour)
        AppDatabaseHolder.instance.executeAction(FetalAction(7, now, now))
        activity.pause()
        val intent = shadowOf(app).nextStartedService
        assertEquals(FloatWindowService::class.java.name, intent.component!!.className)
        @Suppress("DEPRECATION")
        val fetal = intent.getParcelableExtra<Fetal>("fetal")!!
        assertEquals(7L, fetal.fetalId)
        assertEquals(1, fetal.getActionCount())
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType())
        assertEquals(now + hour, alarm.triggerAtMs)
    }

    @Test
    fun leavingTheAppShowsNothingWhenSwitchedOffOrThePassedEndTime() {
        val off = launch(false)
        writeFetal(app, 7, 0, now, now + hour)
        off.pause()
        assertNull(shadowOf(app).nextStartedService)
        val on = launch(true)
        writeFetal(app, 8, 0, now - 2 * hour, now - hour)
        on.pause()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun theServiceShowsOneBubbleInTheForeground() {
        val service = showBubble()
        assertEquals(app.getString(R.string.app_name),
                shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        val counter = bubble(service)
        assertEquals("0/0", text(counter))
        val params = counter.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)
        service.onStartCommand(Intent().putExtra("fetal", AppDatabaseHolder.instance.getLatestFetal()), 0, 2)
        assertEquals(1, windows(service).filterIsInstance<FloatingCounter>().size)
    }

    @Test
    fun aTapCountsWhileTheSessionRunsAndOpensTheAppAfterIt() {
        val service = showBubble()
        val counter = bubble(service)
        tap(counter)
        assertEquals("1/1", text(counter))
        tap(counter)
        assertEquals("1/2", text(counter))
        assertEquals(2, AppDatabaseHolder.instance.getLatestFetal()!!.getActionCount())
        // The arc goes on growing after a tap.
        val arcUpdates = FloatingCounter::class.java.getDeclaredField("progressHandler").apply { isAccessible = true }
        assertTrue((arcUpdates.get(counter) as Handler).hasMessages(1))

        service.onStartCommand(Intent().putExtra("fetal", Fetal(9, now - 2 * hour, now - hour, mutableListOf())), 0, 2)
        tap(bubble(service))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(2, AppDatabaseHolder.instance.getLatestFetal()!!.getActionCount())
    }

    @Test
    fun aHeldPressDragsTheBubbleAndTheNextOneOpensWhereItWasLeft() {
        val service = showBubble()
        val counter = bubble(service)
        val params = counter.layoutParams as WindowManager.LayoutParams
        val (x, y) = params.x to params.y
        touch(counter, MotionEvent.ACTION_DOWN, 10f, 10f)
        shadowMainLooper().idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L))
        touch(counter, MotionEvent.ACTION_MOVE, 40f, 50f)
        touch(counter, MotionEvent.ACTION_UP, 40f, 50f)
        assertEquals(x + 30 to y + 40, (counter.layoutParams as WindowManager.LayoutParams).let { it.x to it.y })
        assertEquals(x + 30 to y + 40, FloatPrefs.getFloatLocation())
        assertEquals("0/0", text(counter))

        service.onStartCommand(Intent().putExtra("fetal", AppDatabaseHolder.instance.getLatestFetal()), 0, 2)
        assertEquals(x + 30 to y + 40, (bubble(service).layoutParams as WindowManager.LayoutParams).let { it.x to it.y })
    }

    @Test
    fun theMoveHintShowsBesideTheFirstBubbleOnlyOnce() {
        val service = showBubble()
        val counter = bubble(service).layoutParams as WindowManager.LayoutParams
        val prompt = windows(service).filterIsInstance<PromptView>().single()
        val params = prompt.layoutParams as WindowManager.LayoutParams
        assertEquals(counter.x, params.x + prompt.measuredWidth)
        shadowMainLooper().idleFor(Duration.ofSeconds(5))
        assertTrue(windows(service).filterIsInstance<PromptView>().isEmpty())
        assertFalse(FloatPrefs.isShowMovePrompt())

        service.onStartCommand(Intent().putExtra("fetal", AppDatabaseHolder.instance.getLatestFetal()), 0, 2)
        assertEquals(listOf(bubble(service)), windows(service))
    }

    @Test
    fun theAlarmAtTheEndTimeOrLeavingForGoodHidesTheBubble() {
        val activity = launch(true)
        writeFetal(app, 7, 0, now, now + hour)
        activity.pause()
        val controller = Robolectric.buildService(FloatWindowService::class.java, shadowOf(app).nextStartedService)
        val service = controller.create().startCommand(0, 1).get()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        shadowMainLooper().idle()
        assertEquals(FloatWindowService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
        assertTrue(windows(service).isEmpty())
        assertTrue(shadowOf(app).registeredReceivers.isEmpty())

        activity.resume().pause().stop().destroy()
        assertEquals(FloatWindowService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

}
