package uk.co.valroro.api.service

/** The user's account. */
class UserAccountService
