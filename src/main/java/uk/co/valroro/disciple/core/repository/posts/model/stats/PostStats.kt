/*
 * Holds one count for a post, zero by default.
 */
package uk.co.valroro.disciple.core.repository.posts.model.stats

class PostStats(val count: Int = 0)
