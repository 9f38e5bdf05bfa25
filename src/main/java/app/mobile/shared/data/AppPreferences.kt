package app.mobile.shared.data

/** The app's preferences on the device: the push receiver is handed them. */
class AppPreferences
