/*
 * Hides the float window when the dismissFloat broadcast arrives, which FloatWindowManager
 * schedules by alarm at a record's end time.
 */
package app.fetal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FloatDismissReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        if (intent?.action == "huasheng.coredancer.com/dismissFloat") {
            FloatWindowManager.hideFloat(context)
        }
    }

}
