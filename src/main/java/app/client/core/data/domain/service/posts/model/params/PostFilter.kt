package app.client.core.data.domain.service.posts.model.params

/** What an edited post says: its text, whether it is for subscribers only, its wall and mentions. */
class PostFilter(val text: String, val subscriberOnly: Boolean, val wall: String?, val mentionIds: List<Long>)
