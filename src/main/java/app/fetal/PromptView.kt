/*
 * Shows a one-line hint in a rounded white bubble that pops up, stays on screen, then shrinks away
 * and tells a PromptDismissListener it is gone. All the timing is chained in the constructor.
 * After an 800 ms delay the view grows from its right edge over 500 ms, waits 2 seconds, then
 * shrinks over 300 ms. Only the end of that shrink calls onDismiss, and the listener is optional.
 */
package app.fetal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import app.widget.RoundedLayout

class PromptView : RoundedLayout {

    private var listener: PromptDismissListener? = null

    constructor(context: Context) : super(context) {

        TextView(context).apply {
            setBackgroundColor(Color.WHITE)
            // The padding is 16dp on the left only, and the text is centred vertically.
            setPadding(
                    TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16f, resources
                                    .displayMetrics
                            ).toInt(), 0, 0, 0
            )
            text = "点击计数，长按拖动"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL

            // Diagonal gradient from (text width, 0) to (0, text size), repeating past those ends.
            val startWidth: Float = paint.measureText(text.toString())
            val startHeight: Float = textSize
            val colors = intArrayOf(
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
            paint.shader = lg
        }.let {
            setRadius(100f)
            scaleX = 0f
            scaleY = 0f
            addView(it)
        }

        post {
            // The pivot is read after layout, when width and height are known. Placing it at the
            // middle of the right edge makes the bubble grow out from the right.
            pivotX = width.toFloat()
            pivotY = height / 2f
            animate().scaleX(1f).scaleY(1f).setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(500).setStartDelay(800).apply {
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            postDelayed({
                                // If the view is detached during the 2-second wait, the shrink is
                                // skipped, and so onDismiss is never called.
                                if (this@PromptView.isAttachedToWindow) {
                                    this@PromptView.animate()
                                        .scaleX(0f)
                                        .scaleY(0f)
                                        .setInterpolator(AccelerateDecelerateInterpolator())
                                        .setDuration(300)
                                        .setStartDelay(0)
                                        .setListener(object : AnimatorListenerAdapter() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                super.onAnimationEnd(animation)
                                                this@PromptView.listener?.onDismiss()
                                            }
                                        })
                                }
                            }, 2000)
                        }
                    })
                }
                .start()
        }
    }

    fun setOnPromptStateChangedListener(listener: PromptDismissListener) {
        this.listener = listener
    }

}
