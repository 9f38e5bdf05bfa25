/*
 * Gives models a numeric id; HashtagSearchItem derives its id from its text.
 */
package uk.co.valroro.model

interface WithId {
    val id: Long
}
