/*
 * When started with the play action, reports playing to both the music repository's state and the
 * player state; when destroyed, reports not playing to both. It cannot be bound.
 */
package uk.co.valroro.domain.music.player.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import uk.co.valroro.application.DiscipleApplication

/** The music player service: the play action starts playing, and the app hears that music plays. */
class MediaPlayerService3 : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents with any other action, or none, change nothing.
        if (intent?.action == playAction()) {
            DiscipleApplication.appComponent.musicRepository.playingState().onNext(true)
            DiscipleApplication.appComponent.mediaPlayerState.update(true)
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        DiscipleApplication.appComponent.musicRepository.playingState().onNext(false)
        DiscipleApplication.appComponent.mediaPlayerState.update(false)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun playAction() = "uk.co.valroro.action.PLAY"
    }
}
