/*
 * Whether music is playing, kept in a BehaviorSubject that starts as false; callers push changes
 * into it.
 */
package app.repository.music

import io.reactivex.subjects.BehaviorSubject

/** Whether music is playing now. */
class MusicRepository {
    private val playing: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun playingState() = playing
}
