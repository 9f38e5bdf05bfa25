package uk.co.valroro.model

/** A mailing list the user may opt out of. */
class MailingListItem(val id: Long = 0, val name: String? = null, var optOut: Boolean = false)
