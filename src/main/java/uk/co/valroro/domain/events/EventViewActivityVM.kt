/*
 * Holds a single Event in LiveData for an event screen. The event is supplied either directly or
 * by loading it from the repository by id. A successful load posts the event to the observers, and
 * a failure is only written to the log.
 */
package uk.co.valroro.domain.events

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.events.EventsRepository
import uk.co.valroro.disciple.core.repository.events.model.entity.Event

class EventViewActivityVM(private val eventsRepository: EventsRepository) : ViewModel() {

    val event = MutableLiveData<uk.co.valroro.disciple.core.repository.events.model.entity.Event>()

    /**
     * Uses setValue, so this overload must be called on the main thread.
     */
    fun initialize(event: uk.co.valroro.disciple.core.repository.events.model.entity.Event) = this.event.setValue(event)

    private fun errorLoadingEvent(basicError: BasicError) {
        // The log call includes the throwable only when one is present.
        if (basicError.throwable == null) {

            Log.e("EXCEPTION", basicError.message)
        } else {

            Log.e("EXCEPTION", basicError.message, basicError.throwable)
        }
    }

    fun initialize(eventId: Long) {
        eventsRepository
            .getEvent(eventId.toString())
            .observeOn(Schedulers.io())
            .subscribe { result: Either<BasicError, uk.co.valroro.disciple.core.repository.events.model.entity.Event> -> result.fold(::errorLoadingEvent, { event.postValue(it) }) }
    }

}
