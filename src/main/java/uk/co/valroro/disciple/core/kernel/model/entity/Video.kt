/*
 * Holds a post video's preview image url and its aspect ratio.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

/** A post's video: its preview image and its shape. */
class Video(val previewImageUrl: String?, val aspectRatio: AspectRatio) {
    class AspectRatio(val value: Float)
}
