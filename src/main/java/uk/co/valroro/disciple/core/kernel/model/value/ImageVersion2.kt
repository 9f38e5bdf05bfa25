package uk.co.valroro.disciple.core.kernel.model.value

/**
 * One rendition of an image as the core layer holds it.
 */
class ImageVersion2(
    val url: String,
    val width: Int,
    val height: Int,
    val extension: String? = null,
    val mimeType: String? = null
)
