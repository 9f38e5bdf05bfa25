package uk.co.community.app.core.kernel.connection

/**
 * How a realtime receiver reconnects: after each lost connection it waits a little longer, up to a
 * limit.
 */
class ReconnectPolicy(private val firstDelayMs: Long = 1000, private val maxDelayMs: Long = 30_000) {
    private var attempts = 0

    fun nextDelayMs(): Long = minOf(maxDelayMs, firstDelayMs shl minOf(attempts++, 16))

    fun reset() {
        attempts = 0
    }
}
