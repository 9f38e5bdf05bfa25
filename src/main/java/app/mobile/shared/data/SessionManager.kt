package app.mobile.shared.data

/** The user's session. */
class SessionManager
