/*
 * Request codes that the screens pass to one another.
 */
package app.ui.model

/**
 * Request codes of the app's screens: a code is the constant's ordinal, so one screen's code is
 * decoded by another.
 */
enum class PostEventType {
    PICK_VIDEO,
    PICK_MEDIA_VIDEO,
    PICK_CAMERA,
    PICK_MEDIA,
    PICK_GIPHY,
    MEDIAPICKERFRAGMENT_PHOTO_CAMERA,
    MEDIAPICKERFRAGMENT_VIDEO_CAMERA,
    MEDIAPICKERFRAGMENT_PHOTO_GALLERY,
    MEDIAPICKERFRAGMENT_VIDEO_GALLERY,
    SUBSCRIPTION_PAGE_REQUEST,
    STREAM_REQUEST,
    JUST_CREATED_NEW_POST;

    companion object {
        /** The constant whose ordinal is the code, or null for a code of no constant. */
        fun fromRequestCode(requestCode: Int): PostEventType? = values().getOrNull(requestCode)
    }
}
