/*
 * Empty marker interface; VoteOnPollTargetImpl implements it, and it declares no members.
 */
package app.poll.vote

interface VoteOnPollTarget
