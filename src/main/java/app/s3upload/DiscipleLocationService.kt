/*
 * Gives screens start, stop and activity-result hooks for location, each of which does nothing.
 */
package app.s3upload

import android.app.Activity
import android.content.Intent
import uk.co.valroro.model.Configuration

/** The device's location while a screen is showing: nothing of the app reads it, so none is asked for. */
class DiscipleLocationService {
    fun start(activity: Activity, configuration: Configuration) {}

    fun stop() {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
