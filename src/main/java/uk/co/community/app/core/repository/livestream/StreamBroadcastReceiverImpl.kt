/*
 * Logs every event with its data, then routes it by name to one of four listeners. A name outside
 * the list is logged and otherwise ignored.
 */
package uk.co.community.app.core.repository.livestream

import uk.co.community.app.core.kernel.connection.ReconnectPolicy
import uk.co.valroro.disciple.core.kernel.logger.DiscipleLogger

/**
 * Hands each channel event to the listener for its kind: "message", "data", "stream_started"
 * (its data is the stream id, whose address hdForId gives), "stream_ended", "connected",
 * "disconnected" and "error".
 */
class StreamBroadcastReceiverImpl(
    private val logger: DiscipleLogger,
    private val hdForId: (String) -> String,
    private val streamListener: StreamListener,
    private val dataListener: DataListener,
    private val messageListener: MessageListener,
    private val channelListener: ChannelListener,
    private val reconnectPolicy: ReconnectPolicy
) : StreamBroadcastReceiver {

    override fun onEvent(event: String, data: String) {
        logger.log("StreamBroadcastReceiver", "$event $data")
        when (event) {
            "message" -> messageListener.onMessage(data)
            "data" -> dataListener.onData(data)
            "stream_started" -> {
                // onStreamReady runs before onStreamStarted, so the listener has the address and
                // id when told the stream began. For example, data "abc" gives
                // onStreamReady(hdForId("abc"), "abc").
                streamListener.onStreamReady(hdForId(data), data)
                streamListener.onStreamStarted()
            }
            "stream_ended" -> streamListener.onStreamEnded()
            "connected" -> {
                // A connect fires both onConnected and onConnectionChanged(true), while a
                // disconnect fires only onConnectionChanged(false). A listener that tracks state
                // therefore needs only onConnectionChanged.
                channelListener.onConnected()
                channelListener.onConnectionChanged(true)
            }
            "disconnected" -> channelListener.onConnectionChanged(false)
            "error" -> channelListener.onError(data)
        }
    }
}
