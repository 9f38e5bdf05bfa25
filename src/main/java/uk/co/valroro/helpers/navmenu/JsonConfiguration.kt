/*
 * Parses the bundled app_config.json with Gson, mapping snake_case keys onto these properties, and
 * lets callers find a navigation section by its kind.
 */
package uk.co.valroro.helpers.navmenu

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

/** The app's build-time configuration, read from assets/app_config.json. */
class JsonConfiguration(
    val enterpriseDistribution: Boolean = false,
    val friendsAndMessagingEnabled: Boolean = true,
    val sections: List<Section> = emptyList()
) {
    /**
     * The first match wins; null when no section has that type.
     */
    fun getSectionByType(type: Section.SectionType): Section? = sections.firstOrNull { it.type == type }

    companion object {
        /**
         * use closes the reader even when parsing throws; a missing asset makes open throw an
         * IOException.
         */
        fun read(context: Context): JsonConfiguration = context.assets.open("app_config.json").reader().use {
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(it, JsonConfiguration::class.java)
        }
    }
}
