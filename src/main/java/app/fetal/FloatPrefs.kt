/*
 * Stores the float's enable flag, its saved position and its move-prompt flag in a private
 * SharedPreferences file. initPreferences must run before any other call, because sp is lateinit.
 */
package app.fetal

import android.content.Context
import android.content.SharedPreferences

object FloatPrefs {

    lateinit var sp: SharedPreferences

    fun setFloatEnable(enable: Boolean) {
        sp.edit().putBoolean("fetal_float_enable", enable).apply()
    }

    fun isFloatEnable(): Boolean = sp.getBoolean("fetal_float_enable", false)

    fun initPreferences(context: Context) {
        this.sp = context.getSharedPreferences("huasheng_android", Context.MODE_PRIVATE)
    }

    fun getFloatLocation(): Pair<Int, Int>? {
        // -100 marks an unset coordinate, so a position saved with x or y equal to -100 also reads
        // back as null.
        val x = sp.getInt("fetal_float_location_x", -100)
        val y = sp.getInt("fetal_float_location_y", -100)
        if (x == -100 || y == -100) return null
        return Pair(x, y)
    }

    fun saveFloatLocation(x: Int, y: Int) {
        sp.edit().putInt("fetal_float_location_x", x).putInt("fetal_float_location_y", y).apply()
    }

    fun setShowMovePrompt(show: Boolean) {
        sp.edit().putBoolean("fetal_float_show_move_prompt", show).apply()
    }

    /**
     * Defaults to true until setShowMovePrompt(false) is stored.
     */
    fun isShowMovePrompt(): Boolean = sp.getBoolean("fetal_float_show_move_prompt", true)

}
