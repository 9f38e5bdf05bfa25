package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Every child view is looked up once, when the holder is built. A layout without one of these ids
 * fails at that point, not later during binding.
 */
class MemberViewHolder(private val rootView : View) : RecyclerView.ViewHolder(rootView) {

    private val avatar : ImageView = rootView.findViewById(R.id.group_info_member_avatar)

    private val name: TextView = rootView.findViewById<DTextView>(R.id.group_info_member_name)

    private val approveLayout: RelativeLayout = rootView.findViewById(R.id.approveLayout)

    private val addFriendLayout: RelativeLayout = rootView.findViewById(R.id.addFriendLayout)

    private val acceptButton: TextView = rootView.findViewById<DTextView>(R.id.btn_accept)

    private val cancelButton: TextView = rootView.findViewById<DTextView>(R.id.btn_cancel)

    /**
     * approveProgress and addFriendProgress are separate spinners. The loading helpers switch each
     * one on its own.
     */
    private val approveProgress: ProgressBar = rootView.findViewById(R.id.progressBar)

    private val addFriendIcon: ImageView = rootView.findViewById<DAppCompatImageView>(R.id.add_friend_icon)

    private val addFriendText: TextView = rootView.findViewById<DTextView>(R.id.add_friend_text)

    private val addFriendProgress: ProgressBar = rootView.findViewById(R.id.friendProgressBar)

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
