package app.tracking.events

/** Records the app's events for its analytics. */
class EventTracker
