package uk.co.valroro.api.service

/** Uploads of the user's avatar. */
class AvatarUploadService
