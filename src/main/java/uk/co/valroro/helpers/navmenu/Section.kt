/*
 * Describes one navigation entry as read from the app config JSON.
 */
package uk.co.valroro.helpers.navmenu

/** A section of the app's navigation: its kind, title and, for a wall, the wall's id. */
class Section(val type: SectionType? = null, val title: String? = null, val wallId: String? = null) {
    /**
     * Constant names match the config's strings exactly as written.
     */
    enum class SectionType { live, artist_wall, one_feed, messages, archive }
}
