/*
 * Receives upload progress while PostsRepository.sendPost creates a post.
 */
package app.posts.actions

interface PostFileUploadListener {
    /** Percent of the post's uploads done. */
    fun onProgress(progress: Int)
}
