package uk.co.valroro.disciple.core.repository.livestream

import app.repository.livestream.remote.model.LiveStreamState
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/** The artist's live stream: its state, and going live. */
interface LiveStreamRepository {
    fun asObservable(): Observable<LiveStreamState>

    fun startStream(): Observable<Either<BasicError, LiveStreamState>>
}
