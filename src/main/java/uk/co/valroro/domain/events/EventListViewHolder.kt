/*
 * Binds one Event into a list row: it fills the date, name, venue, location and time text views,
 * shows up to three labelled action buttons, and can tint the day-of-week cell by direction. Views
 * are looked up from root lazily, the first time each is used. The init block attaches click
 * listeners once per holder. Those listeners read the event field that bind sets, so a click does
 * nothing until an event has been bound.
 */
package uk.co.valroro.domain.events

import android.view.View
import android.widget.TextView
import uk.co.valroro.disciple.core.repository.events.model.entity.Event
import uk.co.valroro.disciple.core.repository.events.model.value.EventDirection
import uk.co.valroro.domain.kernel.adapter.BaseEndlessListViewHolder
import uk.co.valroro.tomiarayomi1.R

class EventListViewHolder(val root: View, onClick: (Event, Int) -> Unit) : BaseEndlessListViewHolder<Event>(root, onClick) {

    /**
     * Set by bind and read by every click listener, so a recycled row reports the event it
     * currently shows; while null, clicks are ignored.
     */
    var event: Event ?= null
    private val gigeventDayOfWeek by lazy { root.findViewById<TextView>(R.id.gigevent_dayofweek) }
    private val gigeventDayOfMonth by lazy { root.findViewById<TextView>(R.id.gigevent_dayofmonth) }
    private val gigeventMonth by lazy { root.findViewById<TextView>(R.id.gigevent_month) }
    private val gigeventYear by lazy { root.findViewById<TextView>(R.id.gigevent_year) }
    private val gigeventName by lazy { root.findViewById<TextView>(R.id.gigevent_name) }
    private val gigeventVenue by lazy { root.findViewById<TextView>(R.id.gigevent_venue) }
    private val gigeventLocation by lazy { root.findViewById<TextView>(R.id.gigevent_location) }
    private val gigeventTime by lazy { root.findViewById<TextView>(R.id.gigevent_time) }
    private val frame by lazy { root.findViewById<View>(R.id.calendar_frame) }
    private val eventButtons by lazy { listOf(
        root.findViewById<TextView>(R.id.event_button_1),
        root.findViewById<TextView>(R.id.event_button_2),
        root.findViewById<TextView>(R.id.event_button_3)
    ) }

    override fun bind(event: Event) {
        this.event = event
        frame.visibility = View.VISIBLE
        gigeventName.text = event.name
        gigeventVenue.text = event.venue
        gigeventLocation.text = event.location
        gigeventDayOfWeek.text = event.dayOfWeek
        gigeventDayOfMonth.text = event.dayOfMonth
        gigeventMonth.text = event.month
        gigeventYear.text = event.year
        gigeventTime.text = event.time

        setupButtons(event)
    }

    private fun setupButtons(event: Event) {
        // Loops over the three fixed button views, not the event's buttons, so an event with more
        // than three buttons shows only the first three; for example, with two buttons, views 0
        // and 1 get labels and view 2 is blanked.
        for(buttonIndex in 0 until eventButtons.size) {
            if(buttonIndex < event.buttons.size) {
                eventButtons.get(buttonIndex).text = event.buttons.get(buttonIndex).label
                eventButtons.get(buttonIndex).visibility = View.VISIBLE
            } else {
                // Clearing the text stops a recycled row from keeping the label of a previously
                // bound event.
                eventButtons.get(buttonIndex).text = ""
                // INVISIBLE keeps the unused button's space in the layout, so rows with fewer
                // buttons keep the same shape.
                eventButtons.get(buttonIndex).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * This is not called from bind, so the caller must apply it separately for each row. Only
     * FUTURE gets the red background, and every other direction gets grey.
     */
    fun setDirection(direction: EventDirection) {
        if(direction == EventDirection.FUTURE){
            gigeventDayOfWeek.setBackgroundResource(R.color.fixed_color_red_strong)
        }
        else {
            gigeventDayOfWeek.setBackgroundResource(R.color.fixed_color_grey_7B)
        }
    }

    companion object {
    }

    // Click codes: 4 for the whole row, 1 to 3 for the event buttons
    init {
        // Listeners are registered once, when the holder is created, rather than on each bind, and
        // they rely on the event field to know which item was clicked.
        root.setOnClickListener {
            event?.let { onClick(it, 4) }
        }
        eventButtons.get(0).setOnClickListener {
            event?.let { onClick(it, 1) }
        }
        eventButtons.get(1).setOnClickListener {
            event?.let { onClick(it, 2) }
        }
        eventButtons.get(2).setOnClickListener {
            event?.let { onClick(it, 3) }
        }
    }

}
