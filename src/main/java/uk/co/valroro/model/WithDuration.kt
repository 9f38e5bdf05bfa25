/*
 * Lets items expose a duration that may be absent.
 */
package uk.co.valroro.model

interface WithDuration {
    val duration: Int?
}
