package uk.co.valroro.api.service

/** The stickers a post can carry. */
class StickersService
