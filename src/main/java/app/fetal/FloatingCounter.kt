/*
 * Shows a floating, draggable counter for a running Fetal session. Each tap records a FetalAction,
 * stores it through AppDatabaseHolder and refreshes the count label, while an arc fills with the
 * share of the session's time that has passed. A main-looper Handler drives two things: the arc
 * refresh, every 15 seconds until the arc is full, and the delayed hold check that turns a touch
 * into a drag. Touch handling keeps raw screen positions, so each move reports its offset to the
 * DragCallback, and a release either ends the drag or counts as a tap. Once the session's end time
 * has passed, a tap opens MainActivity instead.
 */
package app.fetal

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import app.db.AppDatabaseHolder
import app.widget.RoundedLayout
import com.coredancer.huasheng.MainActivity
import com.coredancer.huasheng.R
import com.coredancer.huasheng.fidget.FetalBackgroundView
import kotlin.math.abs

class FloatingCounter : RoundedLayout {

    private lateinit var countTextView: TextView
    private var arcView: FetalBackgroundView? = null
    private lateinit var dragListener: DragCallback
    private lateinit var fetal: Fetal

    private lateinit var viewConfiguration: ViewConfiguration

    private var downTime: Long = 0
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var downX: Int = 0
    private var downY: Int = 0
    private var dragging: Boolean = false
    /**
     * Loaded once and replayed on the count text after each counted tap.
     */
    private val floatAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.floating)
    /**
     * Uses the default vibrator from VibratorManager on Android 12 (S) and later, and the older
     * vibrator service below that.
     */
    private val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
    /**
     * Converted from sp to pixels because AbsoluteSizeSpan(Int) takes pixels: 30sp for the part
     * before the slash and 20sp for the slash and what follows.
     */
    private val countTextSize: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            30f, resources.displayMetrics
        ).toInt()
    private val unitTextSize: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            20f, resources.displayMetrics
        ).toInt()

    companion object {
        // Gap of 15 seconds between arc refreshes while the arc is not yet full.
        private const val DELAY_MILLIS: Long = 15 * 1000
        private const val ARC_INCREASE_MAX: Int = 1
    }

    constructor(context: Context) : super(context)

    /**
     * Sets every lateinit field before inflating, because updateCountText reads fetal and
     * countTextView.
     */
    @SuppressLint("ClickableViewAccessibility")
    constructor(
        context: Context,
        fetal: Fetal,
        onTouchMovedListener: DragCallback
    ) : this(context) {
        this.fetal = fetal
        this.dragListener = onTouchMovedListener
        this.viewConfiguration = ViewConfiguration.get(context)
        setRadius(1_000f)
        View.inflate(context, R.layout.float_window, this)
        countTextView = findViewById(R.id.textView)
        arcView = findViewById(R.id.arcView)
        updateCountText()

        // The view starts collapsed. The posted block runs once the view is attached, then starts
        // the arc updates and grows the view to full size over 500 ms.
        scaleX = 0f
        scaleY = 0f
        post {
            progressHandler.sendEmptyMessage(1)
            animate().scaleX(1f).scaleY(1f).setDuration(500)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }

    /**
     * A drag begins only from the delayed hold check in onTouchEvent, with a 90 ms buzz as
     * feedback.
     */
    private fun startDrag() {
        dragging = true
        vibrate(90)
    }

    private fun updateCountText() {
        // The label is the session count, a slash, then the action count. For "3/12", "3" is sized
        // 30sp and "/12" is sized 20sp. indexOf("/") always finds the slash because the template
        // contains it.
        val text = """${fetal.countSessions()}/${fetal.getActionCount()}"""
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            AbsoluteSizeSpan(countTextSize),
            0,
            text.indexOf("/"),
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(unitTextSize),
            text.indexOf("/"),
            text.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        countTextView.text = spannableString

        // The gradient runs diagonally from (text width, 0) to (0, text size) and repeats beyond
        // those ends. It is set on the paint, so it colours all of the label's text.
        val startWidth: Float = countTextView.paint.measureText(countTextView.text.toString())
        val startHeight: Float = countTextView.textSize
        val colors = intArrayOf(
            Color.rgb(255, 216, 64),
            Color.rgb(242, 171, 255),
            Color.rgb(138, 236, 255)
        )
        val lg = LinearGradient(
            startWidth,
            0f,
            0f,
            startHeight,
            colors,
            null,
            Shader.TileMode.REPEAT
        )
        countTextView.paint.shader = lg
    }

    private fun vibrate(time: Long) {
        // On API 26 and later this is a one-shot effect at default amplitude; below that it is the
        // older duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(time)
        }
    }

    // Grows the arc with the elapsed share of the session, re-checking until it is full
    @Suppress("DEPRECATION")
    @SuppressLint("HandlerLeak")
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    val end = fetal.endTime
                    val duration = end - fetal.startTime
                    val current = System.currentTimeMillis()
                    val currentDistance = current - fetal.startTime
                    // For a session from 0 to 3,600,000 ms checked at 900,000 ms, this gives 0.25
                    // × 360 = 90 degrees.
                    var increase = (currentDistance.toFloat() / duration) * (360 * ARC_INCREASE_MAX)
                    // The 1-degree floor keeps a sliver of arc visible at the very start of the
                    // session.
                    increase = Math.max(1f, increase)
                    // The next check is scheduled only while the arc is short of 360, so the loop
                    // stops on its own once the session's time is used up. The cap below then
                    // keeps a late check from overshooting.
                    if (increase < 360) {
                        sendEmptyMessageDelayed(1, DELAY_MILLIS)
                    }
                    increase = Math.min(360f, increase)
                    arcView?.setAngle(increase)
                }
                else -> {
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops both the periodic arc message and any pending hold check, so neither runs after
        // the view is detached.
        progressHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // A null event goes to the default handling.
        ev ?: return super.onTouchEvent(ev)
        ev.action.also {
            when (it) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX.toInt()
                    downY = ev.rawY.toInt()
                    lastX = downX
                    lastY = downY
                    downTime = System.currentTimeMillis()
                    // The hold check runs on progressHandler after twice the long-press timeout.
                    // Moves keep updating lastX and lastY, so a drag starts only if the finger has
                    // stayed within touch slop of the down point. Posting it on this handler lets
                    // a release cancel it.
                    progressHandler.postDelayed({
                        if (abs(lastX - downX)
                            <= viewConfiguration
                                .scaledTouchSlop
                        ) {
                            if (abs(lastY - downY)
                                <= viewConfiguration
                                    .scaledTouchSlop
                            ) {
                                startDrag()
                            }
                        }
                    }, ViewConfiguration.getLongPressTimeout().toLong() * 2)
                }
                MotionEvent.ACTION_MOVE -> {
                    val newX = ev.rawX.toInt()
                    val newY = ev.rawY.toInt()
                    // Offsets are measured from the previous event, not from the down point. For
                    // example, rawX going from 100 to 103 gives dX = 3. They are forwarded only
                    // once dragging has started.
                    val dX = newX - lastX
                    val dY = newY - lastY
                    lastX = newX
                    lastY = newY
                    if (dragging) {
                        dragListener.onDrag(
                            this,
                            dX,
                            dY
                        )
                    }
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    // Clears everything queued on this handler, both the pending drag check and
                    // the queued arc update, then redraws the arc, which queues its next update.
                    progressHandler.removeCallbacksAndMessages(null)
                    progressHandler.sendEmptyMessage(1)
                    // Releasing a drag reports the final raw position. Any other release within
                    // touch slop of the down point counts as a tap.
                    if (dragging) {
                        dragging = false
                        dragListener.onDragEnd(ev.rawX.toInt(), ev.rawY.toInt())
                    } else {
                        if (abs(lastX - downX) <= viewConfiguration
                                .scaledTouchSlop
                        ) {
                            if (abs(lastY - downY) <= viewConfiguration
                                    .scaledTouchSlop
                            ) {
                                performClick()
                            }
                        }
                    }
                }
                else -> {
                }
            }
            // Every event is consumed, so the view keeps receiving the rest of the gesture after
            // ACTION_DOWN.
            return true
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        val current = System.currentTimeMillis()
        // After the session's end time, a tap opens MainActivity. FLAG_ACTIVITY_NEW_TASK allows
        // the start from a context that is not an Activity.
        if (fetal.endTime < current) {
            this.context.startActivity(Intent(this.context, MainActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        } else {
            // The action's start and end are both the tap time. It is added to fetal and stored
            // before the label refresh, so the new count includes it.
            val fetalAction = FetalAction(fetal.fetalId, current, current)
            fetal.addAction(fetalAction)
            AppDatabaseHolder.instance.executeAction(fetalAction)

            updateCountText()
            countTextView.startAnimation(floatAnimation)
            vibrate(30)
        }

        return true
    }

}
