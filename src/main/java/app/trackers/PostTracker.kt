/*
 * The media types that post analytics records for an attachment.
 */
package app.trackers

/** Records posts for the app's analytics. */
class PostTracker {
    enum class MediaType { None, Photo, Video, GIF }
}
