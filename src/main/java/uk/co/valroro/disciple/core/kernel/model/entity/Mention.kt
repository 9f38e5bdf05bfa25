package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * A user mentioned in a text as "@name".
 */
class Mention(val userId: Long = 0, val name: String = "")
