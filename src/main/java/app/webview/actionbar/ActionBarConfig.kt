/*
 * Describes one screen's toolbar as an immutable data class, apart from leftIconMode. Screens
 * build it through the factories and read it through the accessors. Being a data class, it
 * compares and copies on all of its fields.
 */
package app.webview.actionbar

import android.view.View
import android.widget.ImageView
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.LeftIconMode

/**
 * What a screen's toolbar shows: a title or the logo, its background, the left icon, and the
 * search, follow, settings, save, info and three-dots controls.
 */
data class ActionBarConfig(
    private val title: String? = null,
    private val showLogo: Boolean = false,
    private val barVisible: Boolean = true,
    private val background: String = "top_bar_background",
    private val icon: Int = R.drawable.toolbar_logo,
    @set:JvmName("setLeftIconModeValue") var leftIconMode: LeftIconMode? = null,
    private val search: SearchType = SearchType.NONE,
    private val followButton: FollowUnfollowButton = FollowUnfollowButton(),
    private val settingsCog: Boolean? = false,
    private val saveButton: Boolean = false,
    private val infoButton: Boolean = false,
    private val threeDots: Boolean = false
) {
    fun title() = title
    /**
     * The logo and the title are never visible together.
     */
    fun logoVisibility() = if (showLogo) View.VISIBLE else View.GONE
    fun titleVisibility() = if (showLogo) View.GONE else View.VISIBLE
    /**
     * This is a theme colour key, top_bar_background by default.
     */
    fun backgroundKey() = background
    fun isBarVisible() = barVisible
    fun iconRes() = icon
    fun leftIconMode() = leftIconMode
    /**
     * The property's own setter is renamed with JvmName because this method would otherwise have
     * the same JVM signature, setLeftIconMode(LeftIconMode).
     */
    fun setLeftIconMode(mode: LeftIconMode) {
        leftIconMode = mode
    }
    fun searchType() = search
    fun followUnfollowButton() = followButton
    /**
     * May answer null, since the value is a nullable Boolean.
     */
    fun showSettingsCog() = settingsCog
    fun showSaveButton() = saveButton
    fun showInfoButton() = infoButton

    /**
     * Does nothing for a null view. Otherwise it sets the view's visibility from threeDots and
     * forwards clicks to the listener.
     */
    fun bindThreeDots(view: ImageView?, listener: ThreeDotsListener) {
        view ?: return
        view.visibility = if (threeDots) View.VISIBLE else View.GONE
        view.setOnClickListener { listener.onThreeDotsClick(it) }
    }

    companion object {
        @JvmStatic
        fun create(showLogo: Boolean) = ActionBarConfig(showLogo = showLogo)

        @JvmStatic
        fun createDefault() = ActionBarConfig()

        /** A screen of its own: its title, a close icon, and a save button when asked. */
        fun withTitle(title: String, showSaveButton: Boolean) =
            ActionBarConfig(title = title, leftIconMode = LeftIconMode.CLOSE, saveButton = showSaveButton)
    }
}
