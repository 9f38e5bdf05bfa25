/*
 * Declares the live stream calls: a stream of state changes, a stream of the current live id, and
 * a call that starts streaming and answers with the new state or an error.
 */
package uk.co.valroro.disciple.core.repository.livestream

import app.repository.livestream.remote.model.LiveStreamState
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/** The artist's live stream: its state, the id of the stream that is live, and going live. */
interface LiveStreamRepository {
    fun asObservable(): Observable<LiveStreamState>

    /** The id of the stream live now, or "" when none is. */
    fun liveStreamId(): Observable<String>

    fun startStream(): Observable<Either<BasicError, LiveStreamState>>
}
