/*
 * An image link's address, which may be null, and whether it may be shared.
 */
package app.shared.core.domain.model.post.content.link.image

class ImageLinkValue(val url: String?, val shareable: Boolean)
