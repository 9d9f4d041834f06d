package app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.widget.FrameLayout

/**
 * A FrameLayout whose children are clipped to rounded corners of the given radius. A radius over
 * half the size rounds the short sides fully.
 */
open class RoundedLayout(context: Context) : FrameLayout(context) {

    private val clipPath = Path()
    private var radius = 0f

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        clipPath.reset()
        clipPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

}
