/*
 * Event and event list types, each with no members.
 */
package uk.co.valroro.disciple.core.service.events.dto

// Types of the app/api contracts, which only name them.

class EventDto
class EventsDto
