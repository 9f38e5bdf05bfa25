package app.mobile.shared.helper

/** Shows alerts. */
class AlertHelper
