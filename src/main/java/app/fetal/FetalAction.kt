/*
 * Holds one click record tied to a fetal id. save inserts it into fetal_action using the column
 * names that createTable defines. The Parcel form is three longs, read back in the same order by
 * CREATOR. The companion is marked @JvmField so that Android's Parcelable lookup finds a static
 * CREATOR field.
 */
package app.fetal

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

data class FetalAction(val fetalId: Long, val clickTime: Long, val createAt: Long) : Parcelable {

    fun save(database: SQLiteDatabase) {
        database.insert("fetal_action", null, ContentValues().also {
            it.put("fetal_id", fetalId)
            it.put("click_time", clickTime)
            it.put("create_at", createAt)
        })
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(fetalId)
        dest.writeLong(clickTime)
        dest.writeLong(createAt)
    }

    companion object ActionSchema {

        @JvmField
        val CREATOR: Parcelable.Creator<FetalAction> = object : Parcelable.Creator<FetalAction> {
            override fun newArray(size: Int): Array<FetalAction?> = arrayOfNulls(size)

            override fun createFromParcel(parcel: Parcel): FetalAction = FetalAction(parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong())
        }

        /**
         * "if not exists" turns repeated calls into no-ops, and id is filled in by autoincrement,
         * so save leaves it out.
         */
        fun createTable(db: SQLiteDatabase) {
            db.execSQL("""
                create table if not exists fetal_action(
                id integer primary key autoincrement,
                fetal_id integer,
                click_time integer,
                create_at integer
                )
            """.trimIndent())
        }
    }

}
