package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * A hashtag in a text, "#text".
 */
class Hashtag(val text: String = "")
