/*
 * Looks sections up in the JSON navigation configuration; getArtistWallSection returns the
 * artist_wall section as a nullable value.
 */
package app.helpers

import uk.co.valroro.helpers.navmenu.JsonConfiguration
import uk.co.valroro.helpers.navmenu.Section

/** The app's sections, as its navigation configuration lists them. */
class NavHelper(private val jsonConfiguration: JsonConfiguration) {
    fun getArtistWallSection(): Section? = jsonConfiguration.getSectionByType(Section.SectionType.artist_wall)
}
