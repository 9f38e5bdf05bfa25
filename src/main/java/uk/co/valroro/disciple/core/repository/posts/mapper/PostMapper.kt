/*
 * Turns the server's post and report DTOs into the repository's Post and Report, converting the
 * post id to a string and mapping mentions, hashtags and any poll.
 */
package uk.co.valroro.disciple.core.repository.posts.mapper

import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.repository.posts.mapper.entity.PostDetailsMapper
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportDto

object PostMapper {
    fun map(dto: PostDto) = Post(
        dto.id.toString(), dto.text,
        dto.mentions.map { Mention(it.userId, it.name) },
        dto.hashtags.map { Hashtag(it) },
        dto.authorId, dto.wall, dto.likesCount, dto.isLiked,
        dto.poll?.let { PostDetailsMapper.mapPoll(it) },
        dto.images, dto.videos, dto.gifs, dto.externalLinkUrl
    )

    /**
     * Gives the same result as map, a new Post on every call.
     */
    fun mapPost(dto: PostDto) = map(dto)

    fun mapReport(dto: ReportDto) = Report(dto.id, dto.reason)
}
