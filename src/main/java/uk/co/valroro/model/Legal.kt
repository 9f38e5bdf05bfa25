/*
 * Every field is nullable with a null default, so a response may leave out either document or any
 * part of one.
 */
package uk.co.valroro.model

/** The current terms and privacy policy: each one's version and where to read it. */
class Legal(val privacyPolicy: Document? = null, val termsConditions: Document? = null) {
    class Document(val version: Int? = null, val url: String? = null)
}
