/*
 * Wraps the Post returned after an edit.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

class UpdatePostResponse(val post: Post)
