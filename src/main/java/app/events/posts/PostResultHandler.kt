/*
 * Remembers the media kind of the post being made and, on notifyResult, emits it to the
 * subscribers of results.
 */
package app.events.posts

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Tells the screens that a post was made, and with what kind of media. */
class PostResultHandler {
    enum class MediaKind { None, Meme, Sticker, GIF, Photo, Video }

    /**
     * Not reset by notifyResult, so the next result repeats this kind unless setMediaKind is
     * called again.
     */
    private var mediaKind = MediaKind.None
    private val results = PublishSubject.create<MediaKind>()

    fun setMediaKind(kind: MediaKind) {
        mediaKind = kind
    }

    fun notifyResult() = results.onNext(mediaKind)

    fun results(): Observable<MediaKind> = results
}
