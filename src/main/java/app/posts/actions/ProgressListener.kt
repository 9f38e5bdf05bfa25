/*
 * The callback that PostServiceImpl.createPost forwards sendPost's progress to.
 */
package app.posts.actions

interface ProgressListener {
    /**
     * Called with the progress of an operation, expressed as a percentage.
     */
    fun onProgress(percentage: Int)
}
