/*
 * Carries a link image's url and shareable flag, built from the core ImageLinkValue by fromCore,
 * with Java-style getters beside @JvmField fields.
 */
package uk.co.valroro.model

import app.shared.core.domain.model.post.content.link.image.ImageLinkValue

/**
 * The image of a link, with whether it may be shared.
 */
class ImageLink(@JvmField val url: String?, @JvmField val shareable: Boolean) {

    fun getUrl() = url

    fun isShareable() = shareable

    companion object {
        @JvmStatic
        fun fromCore(core: ImageLinkValue) = ImageLink(core.url, core.shareable)
    }
}
