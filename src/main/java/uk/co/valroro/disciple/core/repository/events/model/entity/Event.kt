/*
 * Holds an event's date already split into text parts, each of which may be null, together with
 * its buttons, each a label with an optional url.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

/** A gig or event: when and where it is, and its buttons (tickets and the like). */
class Event(
    val id: Long = 0,
    val name: String? = null,
    val venue: String? = null,
    val location: String? = null,
    val dayOfWeek: String? = null,
    val dayOfMonth: String? = null,
    val month: String? = null,
    val year: String? = null,
    val time: String? = null,
    val buttons: List<Button> = emptyList()
) {
    class Button(val label: String = "", val url: String? = null)
}
