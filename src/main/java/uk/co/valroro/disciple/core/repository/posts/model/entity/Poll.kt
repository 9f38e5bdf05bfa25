/*
 * A poll's questions with their vote counts and the user's votes.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

class PollQuestion(val id: Long, val text: String?, val votes: Int, val voted: Boolean)

class Poll(val questions: List<PollQuestion>)
