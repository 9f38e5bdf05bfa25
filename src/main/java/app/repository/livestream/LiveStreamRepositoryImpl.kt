/*
 * Reads and starts the live stream through a Retrofit API on the io scheduler. asObservable merges
 * a fresh state fetch with the changes subject. startStream pushes each new state into that
 * subject, so every current observer sees it. A failed fetch reads as OFF or as an empty id, while
 * a failed start answers a Left built from the server's error body.
 */
package app.repository.livestream

import app.repository.livestream.remote.model.LiveStreamState
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.livestream.LiveStreamRepository

/**
 * The artist's live stream over the server: its state is fetched each time a screen starts
 * observing it (answers come on the main thread) and changes when the stream starts; the answer
 * carries the id of a live stream. A refused
 * start answers the server's error message.
 */
class LiveStreamRepositoryImpl(private val api: Api) : LiveStreamRepository {

    /**
     * The server's answer: the stream's state and, for a live stream, its id.
     */
    class StateDto(val state: LiveStreamState = LiveStreamState.OFF, val streamId: String? = null)

    interface Api {
        @GET("live_stream")
        fun state(): Observable<StateDto>

        @POST("live_stream/start")
        fun start(@Body body: String): Observable<StateDto>
    }

    private val changes = PublishSubject.create<LiveStreamState>()

    /** The state now, then each change; no earlier state is replayed. */
    override fun asObservable(): Observable<LiveStreamState> =
        Observable.merge(api.state().subscribeOn(Schedulers.io()).map { it.state }.onErrorReturnItem(LiveStreamState.OFF), changes)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Answers the id only when the state is LIVE; any other state, or a failure, answers an empty
     * string.
     */
    override fun liveStreamId(): Observable<String> = api.state().subscribeOn(Schedulers.io())
        .map { if (it.state == LiveStreamState.LIVE) it.streamId.orEmpty() else "" }.onErrorReturnItem("")
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * No observeOn is applied, so unlike the other two calls, this one answers on the io
     * scheduler.
     */
    override fun startStream(): Observable<Either<BasicError, LiveStreamState>> = api.start("")
        .subscribeOn(Schedulers.io())
        .map<Either<BasicError, LiveStreamState>> { changes.onNext(it.state); Either.Right(it.state) }
        .onErrorReturn { Either.Left(BasicError(-1, errorMessage(it), it)) }

    /**
     * For an HTTP error it parses the body as JSON and takes its error_message field. If that
     * fails, it falls back to the exception's message and then to an empty string.
     */
    private fun errorMessage(error: Throwable): String = (error as? HttpException)?.response()?.errorBody()?.string()
        ?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("error_message").asString }.getOrNull() }
        ?: error.message ?: ""
}
