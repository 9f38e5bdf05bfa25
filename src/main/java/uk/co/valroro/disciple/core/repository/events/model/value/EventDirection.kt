package uk.co.valroro.disciple.core.repository.events.model.value

/** Whether an event is still to come. */
enum class EventDirection { FUTURE, PAST }
