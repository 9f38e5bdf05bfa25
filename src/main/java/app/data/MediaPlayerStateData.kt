/*
 * Holds the player state in a BehaviorSubject that starts as not playing, so each new subscriber
 * first receives the latest state.
 */
package app.data

import rx.Observable
import rx.subjects.BehaviorSubject

/** The media player's state, as the player service reports it. */
class MediaPlayerStateData {
    class State(private val playing: Boolean?) {
        fun isPlaying() = playing
    }

    private val state = BehaviorSubject.create(State(false))

    fun asObservable(): Observable<State> = state.asObservable()

    fun update(playing: Boolean) = state.onNext(State(playing))
}
