/*
 * Subscribes to the live stream id once its view is made. An empty id shows a no-stream message;
 * any other id gets a nanoStream player for its HD address, tied to the surface's lifecycle and
 * started, and the player's events are appended to the status text. onDestroyView ends the
 * subscription and stops and releases the player.
 */
package uk.co.valroro.domain.livechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.reactivex.disposables.Disposable
import net.lanvarel.nanoStream.streamer.NanostreamPlayerImpl
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.tomiarayomi1.R

/**
 * The live stream screen, where the stream plays: the player takes the configuration's HD address
 * of the stream that is live, and each of its events shows in the status text.
 */
class ViewLiveStreamFragment : Fragment() {

    private var player: NanostreamPlayerImpl? = null
    private var streamId: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_view_live_stream, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val status = view.findViewById<TextView>(R.id.live_stream_status)
        val component = DiscipleApplication.appComponent
        // Each non-empty id that arrives calls play, which builds and starts a new player and
        // keeps only the newest one in the field.
        streamId = component.liveStreamRepository.liveStreamId().subscribe { id ->
            if (id.isEmpty()) {
                status.setText(R.string.no_live_stream)
            } else {
                play(view.findViewById(R.id.live_stream_surface), status, component.configurationService.latestConfiguration.getHdForId(id))
            }
        }
    }

    private fun play(surface: SurfaceView, status: TextView, url: String) {
        // The local val gives the callbacks a non-null player, and the field lets onDestroyView
        // reach it.
        val player = NanostreamPlayerImpl().also { player = it }
        surface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = player.surfaceCreated(holder.surface)
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) =
                player.surfaceChanged(holder.surface, width, height)
            override fun surfaceDestroyed(holder: SurfaceHolder) = player.surfaceDestroyed(holder.surface)
        })
        // events come on the player's threads; each shows on a line of its own
        player.setPlayerEventListener { event, _ ->
            status.post { status.append(if (status.text.isEmpty()) event.GetDescription() else "\n" + event.GetDescription()) }
        }
        // The player's own settings are changed in place and then set back, so defaults not named
        // here are kept.
        player.setSettings(player.settings.apply {
            this.url = url
            license = getString(R.string.live_stream_licence)
        })
        player.start()
    }

    override fun onDestroyView() {
        // The id subscription ends first, so no new player can start while this one is stopped,
        // released and dropped.
        streamId?.dispose()
        player?.stop()
        player?.release()
        player = null
        super.onDestroyView()
    }
}
