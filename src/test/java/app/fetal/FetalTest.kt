package app.fetal

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FetalTest {

    private val minute = 60 * 1000L

    @Test
    fun aGapOfOverFiveMinutesStartsANewSession() {
        val fetal = Fetal(1, 0, 60 * minute, mutableListOf())
        assertEquals(0, fetal.countSessions())
        // Gaps of two minutes, five minutes, then five minutes and a millisecond.
        listOf(0, 2 * minute, 7 * minute, 12 * minute + 1).forEach { fetal.addAction(FetalAction(1, it, it)) }
        assertEquals(2, fetal.countSessions())
    }

    @Test
    fun aParcelCarriesTheSessionWithItsActions() {
        val fetal = Fetal(1, 10, 20, mutableListOf(FetalAction(1, 11, 12), FetalAction(1, 13, 14)))
        val parcel = Parcel.obtain()
        fetal.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(fetal, Fetal.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

}
