package uk.co.valroro.image

/** How an image shows: as it is, or as a round avatar. */
enum class ImageDisplayType { PLAIN, ROUNDED_AVATAR }
