/*
 * Wraps the url under which a post can be shared.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

class ShareLink(val url: String)
