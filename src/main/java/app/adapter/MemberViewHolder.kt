package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.tomiarayomi1.R.id as ResourceIds
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Every child view is looked up once, when the holder is built. A layout without one of these ids
 * fails at that point, not later during binding.
 */
class MemberViewHolder(private val rootView : View) : RecyclerView.ViewHolder(rootView) {

    private val avatar : ImageView = rootView.findViewById(ResourceIds.group_info_member_avatar)

    private val name: TextView = rootView.findViewById<DTextView>(ResourceIds.group_info_member_name)

    private val approveLayout: RelativeLayout = rootView.findViewById(ResourceIds.approveLayout)

    private val addFriendLayout: RelativeLayout = rootView.findViewById(ResourceIds.addFriendLayout)

    private val acceptButton: TextView = rootView.findViewById<DTextView>(ResourceIds.btn_accept)

    private val cancelButton: TextView = rootView.findViewById<DTextView>(ResourceIds.btn_cancel)

    /**
     * approveProgress and addFriendProgress are separate spinners. The loading helpers switch each
     * one on its own.
     */
    private val approveProgress: ProgressBar = rootView.findViewById(ResourceIds.progressBar)

    private val addFriendIcon: ImageView = rootView.findViewById<DAppCompatImageView>(ResourceIds.add_friend_icon)

    private val addFriendText: TextView = rootView.findViewById<DTextView>(ResourceIds.add_friend_text)

    private val addFriendProgress: ProgressBar = rootView.findViewById(ResourceIds.friendProgressBar)

    fun getAvatar(): ImageView = avatar

    fun getName(): TextView = name

    fun getApproveLayout(): RelativeLayout = approveLayout

    fun getAddFriendLayout(): RelativeLayout = addFriendLayout

    fun getAcceptButton(): TextView = acceptButton

    fun getCancelButton(): TextView = cancelButton

    fun getApproveProgress(): ProgressBar = approveProgress

    fun getAddFriendIcon(): ImageView = addFriendIcon

    fun getAddFriendText(): TextView = addFriendText

    fun getAddFriendProgress(): ProgressBar = addFriendProgress

    fun getRootView(): View = rootView
}
