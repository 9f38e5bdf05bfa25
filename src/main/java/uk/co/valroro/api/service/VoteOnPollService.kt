package uk.co.valroro.api.service

/** Votes on a poll through the older API. */
class VoteOnPollService
