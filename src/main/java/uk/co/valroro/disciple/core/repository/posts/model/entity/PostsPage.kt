/*
 * One page of posts; pagination returns the same value as next.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

class PostsPage(val posts: List<Post>, val next: String?) {
    val pagination: String? get() = next
}
