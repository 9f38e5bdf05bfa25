package uk.co.valroro.dialog

import androidx.fragment.app.DialogFragment
import app.mobile.shared.bandwidth.BandwidthMonitor
import app.mobile.shared.bandwidth.BandwidthSettings
import uk.co.valroro.application.DiscipleApplication

/** Chooses the video quality. It asks for its fields when it is created. */
class BandwidthDialogFragment : DialogFragment() {
    lateinit var bandwidthSettings: BandwidthSettings
    lateinit var bandwidthMonitor: BandwidthMonitor

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
