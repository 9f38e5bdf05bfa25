/*
 * Friend request response and send types, each with no members.
 */
package uk.co.valroro.disciple.core.service.friendrequests.dto

// Types of the app/api contracts, which only name them.

class RequestResponseDto
class RequestsResponseDto
class SendRequestParamsDto
