package app.fetal

import android.view.View

/**
 * Told of each move of a drag on the bubble, and of its end.
 */
interface DragCallback {

    fun onDrag(view: View, dX: Int, dY: Int)

    fun onDragEnd(x: Int, y: Int)

}
