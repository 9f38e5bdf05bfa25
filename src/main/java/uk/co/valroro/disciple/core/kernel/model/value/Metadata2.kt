package uk.co.valroro.disciple.core.kernel.model.value

/**
 * Release or track metadata as the core layer holds it.
 */
class Metadata2(
    val title: String? = null,
    val description: String? = null,
    val upc: String? = null,
    val isrc: String? = null,
    val artistsNames: Array<String>? = null,
    val releaseDate: String? = null,
    val copyright: String? = null,
    val type: String? = null,
    val credits: String? = null,
    val coverImage: ImageFromApi? = null,
    val secondaryImage: ImageFromApi? = null,
    val thumbnail: ImageFromApi? = null,
    val duration: Int? = null,
    val androidSpotifyUrl: String? = null,
    val androidAppleMusicUrl: String? = null,
    val androidLinkUrl: String? = null,
    val linksAppearNative: Boolean = false,
    val linksShareable: Boolean = false
)
