package uk.co.valroro.api.service

/** Blocks a user. */
class IgnoreUserService
