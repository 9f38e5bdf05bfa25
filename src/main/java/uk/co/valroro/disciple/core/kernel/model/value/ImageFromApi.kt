package uk.co.valroro.disciple.core.kernel.model.value

/**
 * An image as the server sends it: its renditions.
 */
class ImageFromApi(val versions: ImageVersions2?)
