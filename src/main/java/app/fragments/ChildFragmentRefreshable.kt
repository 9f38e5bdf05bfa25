/*
 * Implemented by screens that carry out the block-user action.
 */
package app.fragments

/** A screen that acts on the toolbar's block action. */
interface ChildFragmentRefreshable {
    fun blockUser()
}
