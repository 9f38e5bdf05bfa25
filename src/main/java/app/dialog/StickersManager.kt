/*
 * Holds the stickers service, which must be assigned before use.
 */
package app.dialog

import uk.co.valroro.api.service.StickersService

/** The stickers a post can carry. */
class StickersManager {
    lateinit var stickersService: StickersService
}
