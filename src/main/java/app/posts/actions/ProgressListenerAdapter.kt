/*
 * Wraps a Kotlin lambda as an AWSUploadListener and passes each progress percentage straight to
 * it.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.service.upload.AWSUploadListener

internal class ProgressListenerAdapter(
    private val function: (percentage: Double) -> Unit
) : AWSUploadListener {
    override fun onProgress(percentage: Double) = function(percentage)
}
