/*
 * The three states the server reports for a live stream.
 */
package app.repository.livestream.remote.model

enum class LiveStreamState { OFF, STANDBY, LIVE }
