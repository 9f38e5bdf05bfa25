package uk.co.valroro.api.service

/** Changes the user's email. */
class ChangeDisplayEmailService
