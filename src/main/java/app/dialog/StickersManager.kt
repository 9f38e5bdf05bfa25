package app.dialog

import uk.co.valroro.api.service.StickersService
import uk.co.valroro.application.DiscipleApplication

/** The stickers a post can carry. It asks for its fields when it is created. */
class StickersManager {
    lateinit var stickersService: StickersService

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
