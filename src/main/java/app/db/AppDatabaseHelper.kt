/*
 * Opens the database and creates the fetal_action table on first creation. It saves actions
 * through each action's own insert and rebuilds the newest fetal row, with its stored actions, as
 * a Fetal. getLatestFetal reads one row, the highest _id, and returns a Fetal only when that row
 * is not ended and has a positive id and end time.
 */
package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.fetal.Fetal
import app.fetal.FetalAction

class AppDatabaseHelper(context : Context, version : Int) : SQLiteOpenHelper(context, "huasheng.db", null, version) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.let { FetalAction.ActionSchema.createTable(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Runs the insert on the writable database, so the first call may open or create the database
     * file.
     */
    fun executeAction(action: FetalAction) = action.save(writableDatabase)

    /**
     * With "limit 1" the loop runs at most once, so any break, or a row that fails the checks,
     * ends in null.
     */
    fun getLatestFetal(): Fetal? {
        val cursor = readableDatabase.rawQuery("select * from fetal order by _id desc limit 1", emptyArray())
        while (cursor.moveToNext()) {
            // A state of 1 marks the span as ended, and such a row yields null rather than a
            // Fetal.
            val endState = cursor.getColumnIndex("state").takeIf { it >= 0 }?.let { cursor.getInt(it) == 1 } ?: break
            if (endState) break
            val fetalId: Long = cursor.getColumnIndex("fetal_id").takeIf { it >= 0 }?.let { cursor.getLong(it) } ?: break
            // A missing start_time column returns null at once, without going through the close
            // below.
            val startTime: Long = cursor.getColumnIndex("start_time").let { if (it >= 0) cursor.getLong(it) else return null }
            val endTime: Long = cursor.getColumnIndex("end_time").takeIf { it >= 0 }?.let { cursor.getLong(it) } ?: break
            // Actions are loaded only when both the id and the end time are positive; for example,
            // an end time of 0 skips straight to null.
            if (fetalId > 0 && endTime > 0) {
                val actions = mutableListOf<FetalAction>()
                val actionCursor = readableDatabase.rawQuery("select * from fetal_action where fetal_id=$fetalId", emptyArray())
                while (actionCursor.moveToNext()) {
                    // A column index of 0 counts as missing here, and the time then falls back to
                    // 0L.
                    val clickTime = actionCursor.getColumnIndex("click_time")
                            .takeIf { it > 0 }?.let { actionCursor.getLong(it) } ?: 0L
                    val createTime = actionCursor.getColumnIndex("create_at")
                            .takeIf { it > 0 }?.let { actionCursor.getLong(it) } ?: 0L
                    // Actions whose click or create time is not positive are left out of the list.
                    if (clickTime <= 0 || createTime <= 0) continue
                    actions += FetalAction(fetalId, clickTime, createTime)
                }
                actionCursor.close()
                cursor.close()
                return Fetal(fetalId, startTime, endTime, actions)
            }
        }
        cursor.close()
        return null
    }
}
