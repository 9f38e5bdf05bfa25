/*
 * An edit's title, tags, body text and mentioned user ids.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

class UpdatePostRequest(val title: String?, val tags: List<String>, val body: String, val mentions: List<Long>)
