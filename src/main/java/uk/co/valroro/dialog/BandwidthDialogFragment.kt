/*
 * A dialog fragment whose settings and monitor are assigned from outside.
 */
package uk.co.valroro.dialog

import androidx.fragment.app.DialogFragment
import app.mobile.shared.bandwidth.BandwidthMonitor
import app.mobile.shared.bandwidth.BandwidthSettings

/** Chooses the video quality. */
class BandwidthDialogFragment : DialogFragment() {
    /**
     * Reading either field before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var bandwidthSettings: BandwidthSettings
    lateinit var bandwidthMonitor: BandwidthMonitor
}
