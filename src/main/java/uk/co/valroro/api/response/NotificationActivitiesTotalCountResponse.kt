package uk.co.valroro.api.response

/** How many notification-centre activities the user has not seen. */
class NotificationActivitiesTotalCountResponse(val totalCount: Int? = null)
