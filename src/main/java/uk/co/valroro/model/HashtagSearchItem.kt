/*
 * Gives hashtag results an id from the text's hash, so equal texts share one id and different
 * texts can collide.
 */
package uk.co.valroro.model

/** A hashtag with how many posts carry it and a picture of one of them. */
class HashtagSearchItem(val text: String = "", val count: Int = 0, val thumbnailUrl: String? = null) : WithId {
    override val id: Long get() = text.hashCode().toLong()
}
