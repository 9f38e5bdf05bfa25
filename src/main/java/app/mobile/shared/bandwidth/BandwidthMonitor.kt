package app.mobile.shared.bandwidth

/** Measures the connection's bandwidth. */
class BandwidthMonitor
