package app.client.core.data.domain.common.result.value

/** What was done to a post, and whether it is done. */
class PostAction(val postId: String, val status: String)
