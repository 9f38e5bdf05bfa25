package app.mobile.shared.bandwidth

/** The video quality the user chose. */
class BandwidthSettings
