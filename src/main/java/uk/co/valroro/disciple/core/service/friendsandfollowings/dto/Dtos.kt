package uk.co.valroro.disciple.core.service.friendsandfollowings.dto

// Types of the app/api contracts, which only name them.

class FriendsDto
