/*
 * Builds PostDetails from a share link DTO, and a Poll from a poll DTO by copying each question's
 * id, text, vote count and whether the user voted.
 */
package uk.co.valroro.disciple.core.repository.posts.mapper.entity

import uk.co.valroro.disciple.core.repository.posts.model.entity.Poll
import uk.co.valroro.disciple.core.repository.posts.model.entity.PollQuestion
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostDetails
import uk.co.valroro.disciple.core.service.posts.dto.PollDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkDto

object PostDetailsMapper {
    fun map(dto: PostShareLinkDto) = PostDetails(dto.postId, dto.url)

    fun mapPoll(dto: PollDto) = Poll(dto.questions.map { PollQuestion(it.id, it.text, it.votes, it.voted) })
}
