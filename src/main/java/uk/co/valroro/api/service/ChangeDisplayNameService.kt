package uk.co.valroro.api.service

/** Changes the user's display name. */
class ChangeDisplayNameService
