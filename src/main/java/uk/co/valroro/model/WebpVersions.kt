/*
 * Holds an optional image versions value as a read-only property.
 */
package uk.co.valroro.model

class WebpVersions(val versions: ImageVersions?)
