package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * A report the user made of a post.
 */
class Report(val id: Long = 0, val reason: String? = null)
