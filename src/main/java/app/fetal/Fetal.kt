/*
 * Holds one fetal span, its start and end times, and its click actions, and counts those clicks
 * and the sessions they form. It writes itself to a Parcel as three longs, then the action count,
 * then each action through FetalAction's own writer. CREATOR reads them back in that same order
 * into a new mutable list.
 */
package app.fetal

import android.os.Parcel
import android.os.Parcelable

data class Fetal(val fetalId: Long, val startTime: Long, val endTime: Long, private val actionList: MutableList<FetalAction>) : Parcelable {

    fun addAction(action: FetalAction) {
        actionList += action
    }

    fun getActionCount(): Int = actionList.size

    /**
     * Counts a new session for each gap of more than five minutes between neighbouring clicks in
     * list order. For example, clicks at 0, 2 and 10 minutes give gaps of 2 and 8 minutes, so 2
     * sessions. A negative gap never adds a session.
     */
    fun countSessions(): Int {
        if (actionList.isEmpty()) return 0
        if (actionList.size == 1) return 1
        var sessions = 1
        actionList.forEachIndexed { index, action ->
            if (index > 0) {
                val lastAction = actionList[index - 1]
                // 如果连续点击时间间隔大于5分钟，则判定为两次回合
                if (action.clickTime - lastAction.clickTime > 5 * 60 * 1000) {
                    sessions++
                }
            }
        }
        return sessions
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(fetalId)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        // The count goes before the actions so that createFromParcel knows how many to read.
        dest.writeInt(actionList.size)
        actionList.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Fetal> {
        override fun newArray(size: Int): Array<Fetal?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): Fetal = parcel.run {
            val fetalId = readLong()
            val startTime = readLong()
            val endTime = readLong()
            val actionSize = readInt()
            val actions = ArrayList<FetalAction>(actionSize)
            repeat(actionSize) {
                actions += FetalAction.CREATOR.createFromParcel(this)
            }
            Fetal(fetalId, startTime, endTime, actions)
        }
    }

}
