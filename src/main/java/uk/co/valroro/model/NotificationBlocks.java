/*
 * Holds one flag per notification type, mapped by Gson from keys named after the type path, such
 * as "mention/new". A true value marks that type as blocked, and a key missing from the JSON
 * leaves its flag false. Each flag has a plain getter and setter with no other logic.
 */
package uk.co.valroro.model;

import com.google.gson.annotations.SerializedName;

public class NotificationBlocks {

    /**
     * A slash cannot appear in a Java name, so SerializedName ties each JSON key to its field.
     */
    @SerializedName("artist_post/new")
    public boolean newArtistPostBlocked;

    @SerializedName("livestream/start")
    public boolean livestreamStartBlocked;

    @SerializedName("mention/new")
    public boolean newMentionBlocked;

    @SerializedName("user_post/new_comment")
    public boolean newCommentInUserPostBlocked;

    @SerializedName("user_post/friend_comment")
    public boolean newFriendCommentInUserPostBlocked;

    @SerializedName("conversation/new_message")
    public boolean newMessageInConversationBlocked;

    @SerializedName("friendship/request")
    public boolean newFriendshipRequestBlocked;

    /**
     * Gson calls this no-argument constructor, so every flag starts false before the JSON values
     * are applied.
     */
    public NotificationBlocks() {
    }

    public boolean isNewArtistPostBlocked() {
        return newArtistPostBlocked;
    }

    public boolean isLivestreamStartBlocked() {
        return livestreamStartBlocked;
    }

    public boolean isNewMentionBlocked() {
        return newMentionBlocked;
    }

    public boolean isNewCommentInUserPostBlocked() {
        return newCommentInUserPostBlocked;
    }

    public boolean isNewFriendCommentInUserPostBlocked() {
        return newFriendCommentInUserPostBlocked;
    }

    public boolean isNewMessageInConversationBlocked() {
        return newMessageInConversationBlocked;
    }

    public boolean isNewFriendshipRequestBlocked() {
        return newFriendshipRequestBlocked;
    }

    /**
     * Setters change only this object; nothing here sends the new value anywhere.
     */
    public void setNewArtistPostBlocked(boolean newArtistPostBlocked) {
        this.newArtistPostBlocked = newArtistPostBlocked;
    }

    public void setLivestreamStartBlocked(boolean livestreamStartBlocked) {
        this.livestreamStartBlocked = livestreamStartBlocked;
    }

    public void setNewMentionBlocked(boolean newMentionBlocked) {
        this.newMentionBlocked = newMentionBlocked;
    }

    public void setNewCommentInUserPostBlocked(boolean newCommentInUserPostBlocked) {
        this.newCommentInUserPostBlocked = newCommentInUserPostBlocked;
    }

    public void setNewFriendCommentInUserPostBlocked(boolean newFriendCommentInUserPostBlocked) {
        this.newFriendCommentInUserPostBlocked = newFriendCommentInUserPostBlocked;
    }

    public void setNewMessageInConversationBlocked(boolean newMessageInConversationBlocked) {
        this.newMessageInConversationBlocked = newMessageInConversationBlocked;
    }

    public void setNewFriendshipRequestBlocked(boolean newFriendshipRequestBlocked) {
        this.newFriendshipRequestBlocked = newFriendshipRequestBlocked;
    }


}
