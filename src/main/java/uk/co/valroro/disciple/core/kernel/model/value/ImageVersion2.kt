package uk.co.valroro.disciple.core.kernel.model.value

/**
 * One rendition of an image as the core layer holds it.
 */
class ImageVersion2(
    val url: String,
    val width: Int,
    val height: Int,
    val extension: String? = null,
    val mimeType: String? = null,
    val thumbnailUrl: String? = null
) {
    /** Width over height; 1 for an image with no height. */
    val aspectRatio: Float get() = if (height == 0) 1f else width.toFloat() / height
}
