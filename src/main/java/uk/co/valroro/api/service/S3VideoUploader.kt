/*
 * A mutable holder: the file is fixed, and the name stays null until something outside assigns it.
 */
package uk.co.valroro.api.service

import java.io.File

/** A video to upload; once uploaded, name is its S3 key. */
class S3VideoUploader(val file: File) {
    var name: String? = null
}
