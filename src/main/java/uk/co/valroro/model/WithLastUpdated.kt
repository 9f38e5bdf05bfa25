/*
 * Exposes a Joda-Time timestamp that may be null.
 */
package uk.co.valroro.model

import org.joda.time.DateTime

interface WithLastUpdated {
    val lastUpdated: DateTime?
}
