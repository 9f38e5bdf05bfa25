/*
 * Callbacks that StreamBroadcastReceiverImpl calls for each kind of channel event: the stream's
 * lifecycle, the data and message payloads, and the state of the connection.
 */
package uk.co.community.app.core.repository.livestream

// What a realtime receiver tells its owner.

interface StreamListener {
    fun onStreamReady(url: String, streamId: String)
    fun onStreamStarted()
    fun onStreamEnded()
}

interface DataListener {
    fun onData(data: String)
}

interface MessageListener {
    fun onMessage(data: String)
}

interface ChannelListener {
    fun onConnected()
    fun onError(msg: String)
    fun onConnectionChanged(connected: Boolean)
}
