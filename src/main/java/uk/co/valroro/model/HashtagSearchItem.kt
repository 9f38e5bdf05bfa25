package uk.co.valroro.model

/** A hashtag with how many posts carry it. */
class HashtagSearchItem(val name: String = "", val postsCount: Int = 0)
