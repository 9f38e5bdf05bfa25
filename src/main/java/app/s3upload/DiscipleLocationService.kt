package app.s3upload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import uk.co.valroro.model.Configuration

/** Follows the device's location while a screen is showing, when the user allowed it. */
class DiscipleLocationService {
    private var manager: LocationManager? = null

    @Volatile
    var lastLocation: Location? = null
        private set

    private val listener = LocationListener { lastLocation = it }

    fun start(activity: Activity, configuration: Configuration) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        manager = (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).also {
            it.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60_000L, 100f, listener)
        }
    }

    fun stop() {
        manager?.removeUpdates(listener)
        manager = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
