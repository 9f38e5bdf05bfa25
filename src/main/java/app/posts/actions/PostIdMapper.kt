/*
 * Returns a post DTO's id, usable wherever a Kotlin (PostDto) -> Long is expected.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.service.posts.dto.PostDto

internal object PostIdMapper : (PostDto) -> Long {
    override fun invoke(it: PostDto): Long = it.id
}
