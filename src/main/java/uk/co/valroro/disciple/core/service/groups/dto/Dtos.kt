package uk.co.valroro.disciple.core.service.groups.dto

// Types of the app/api contracts, which only name them.

class GetGroupsResponseDto
