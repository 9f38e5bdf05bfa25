/*
 * Sets a post's enabled field to true; EnableAllAction applies it to successful results.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2

internal object EnableFlagSetter : (Post2) -> Unit {

    override fun invoke(it: Post2) {
        it.enabled = true
    }
}
