package uk.co.valroro.disciple.core.repository.friendrequests

/** The friend requests the user has received and not answered; the friends screens are handed it. */
class FriendRequestsRepository
