/*
 * Describes a file to attach to a post, with UploadMediaType telling an image, a video or a GIF
 * apart.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

enum class UploadMediaType { IMAGE, VIDEO, GIF }

/** A file to attach to a post: a local url for images and videos, the GIF's id for a GIF. */
class UploadMediaFile(val type: UploadMediaType, val fileName: String, val mimeType: String?, val fileSize: Long, val url: String?)
