/*
 * Account, custom field and friend response types, each with no members.
 */
package uk.co.valroro.disciple.core.service.account.dto

// Types of the app/api contracts, which only name them.

class AccountResponseDto
class CustomUserFieldsDto
class FriendResponseDto
