package uk.co.valroro.api.response

import uk.co.valroro.model.NotificationCountData

/** What the server tells the app when it starts: the user's counts and their updates channel. */
class StartupResponse(val notificationCountData: NotificationCountData? = null, val updatesChannel: String? = null)
