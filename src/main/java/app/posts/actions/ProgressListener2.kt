package app.posts.actions

interface ProgressListener2 {
    /**
     * Called with the progress of an operation, expressed as a percentage.
     */
    fun onProgress(percentage: Int)
}
