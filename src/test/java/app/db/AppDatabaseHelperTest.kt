package app.db

import app.fetal.FetalAction
import com.coredancer.huasheng.writeFetal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val helper = AppDatabaseHelper(app, 1)

    @Test
    fun onlyTheNewestRowCountsAndOnlyWhileItRuns() {
        writeFetal(app, 1, 0, 100, 200)
        writeFetal(app, 2, 1, 100, 200)
        assertNull(helper.getLatestFetal())
        writeFetal(app, 3, 0, 100, 0)
        assertNull(helper.getLatestFetal())
        writeFetal(app, 4, 0, 100, 200)
        assertEquals(4L, helper.getLatestFetal()!!.fetalId)
    }

    @Test
    fun actionRowsWithoutAClickOrCreateTimeAreDropped() {
        writeFetal(app, 4, 0, 100, 200)
        helper.executeAction(FetalAction(4, 150, 150))
        helper.executeAction(FetalAction(4, 0, 150))
        helper.executeAction(FetalAction(4, 160, 0))
        helper.executeAction(FetalAction(5, 170, 170))
        assertEquals(1, helper.getLatestFetal()!!.getActionCount())
    }

}
