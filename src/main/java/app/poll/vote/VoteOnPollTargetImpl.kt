/*
 * Implements VoteOnPollTarget by holding a VoteOnPollService that callers assign before reading
 * it.
 */
package app.poll.vote

import uk.co.valroro.api.service.VoteOnPollService

class VoteOnPollTargetImpl : VoteOnPollTarget {

    lateinit var voteOnPollService: VoteOnPollService
}
