package app.adapter

import android.view.View

fun MemberViewHolder.setAddFriendLoading(loading : Boolean){
    updateAddFriendViews(loading)
}

fun MemberViewHolder.setApproveLoading(loading : Boolean){
    updateApproveViews(loading)
}

/**
 * While loading, the spinner shows and the icon and text go INVISIBLE, so they keep their space
 * and the row does not resize.
 */
private fun MemberViewHolder.updateAddFriendViews(loading : Boolean) {
    val progressVisibility = if (loading) View.VISIBLE else View.GONE
    val visibility = if (loading) View.INVISIBLE else View.VISIBLE
    getAddFriendProgress().visibility = progressVisibility
    getAddFriendIcon().visibility = visibility
    getAddFriendText().visibility = visibility
}

/**
 * Same swap for the accept and cancel pair.
 */
private fun MemberViewHolder.updateApproveViews(loading : Boolean) {
    val progressVisibility = if (loading) View.VISIBLE else View.GONE
    val visibility = if (loading) View.INVISIBLE else View.VISIBLE
    getApproveProgress().visibility = progressVisibility
    getAcceptButton().visibility = visibility
    getCancelButton().visibility = visibility
}
