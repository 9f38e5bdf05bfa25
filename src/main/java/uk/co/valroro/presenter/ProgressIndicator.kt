/*
 * Lets an upload's progress be shown or hidden, and set as an Int.
 */
package uk.co.valroro.presenter

/** Shows the progress of an upload. */
interface ProgressIndicator {
    fun setVisibility(visible: Boolean)

    fun setIndicatorProgress(progress: Int)
}
