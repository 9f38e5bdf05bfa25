package app.trackers

import app.logging.AppLog

/** Records posts for the app's analytics, which here is the log. */
class PostTracker {
    enum class MediaType { None, Photo, Video, GIF }

    fun trackPost(mediaType: MediaType) = AppLog.log("post", mediaType)
}
