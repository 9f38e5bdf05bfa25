package uk.co.valroro.disciple.core.repository.posts.model.entity

/** Where a post can be found: its share link. */
class PostDetails(val postId: Long, val url: String)
