/*
 * Maps version names to renditions; list sorts them again on every read, and equal heights keep
 * the map's order.
 */
package uk.co.valroro.disciple.core.kernel.model.value

/**
 * The named renditions of one image, keyed by version name.
 */
class ImageVersions2 {
    var versions: Map<String, ImageVersion2> = emptyMap()

    /** The versions from the shortest to the tallest. */
    val list: List<ImageVersion2> get() = versions.values.sortedBy { it.height }
}
