/*
 * Holds badge counts: unread messages, pending friend requests and per-wall unread post counts. An
 * instance can be built empty, from explicit values or from a count notification. Its post-count
 * helpers treat a null UnreadPostCounts as having no counts.
 */
package uk.co.valroro.model;

import java.util.HashMap;
import java.util.Map;

import uk.co.valroro.api.response.UnreadPostCounts;
import uk.co.valroro.deeplink.pn.NotificationCountPn;

public class NotificationCountData {
    public int mUnreadMessages = 0;
    public int mPendingFriendRequests = 0;
    /**
     * Starts as an empty object, but the constructors and setUnreadPostsData can replace it with
     * null.
     */
    public UnreadPostCounts unreadPostCounts = new UnreadPostCounts();

    public NotificationCountData() {
    }

    public int getUnreadMessages() {
        return mUnreadMessages;
    }

    public int getmPendingFriendRequests() {
        return mPendingFriendRequests;
    }

    public void setUnreadMessages(int mUnreadMessages) {
        this.mUnreadMessages = mUnreadMessages;
    }

    public void setmPendingFriendRequests(int mPendingFriendRequests) {
        this.mPendingFriendRequests = mPendingFriendRequests;
    }

    public NotificationCountData(NotificationCountPn notificationCountPn) {
        mUnreadMessages = notificationCountPn.getUnreadMessages();
        mPendingFriendRequests = notificationCountPn.getPendingFriendRequests();
        unreadPostCounts = notificationCountPn.getUnreadPostCounts();
    }

    public NotificationCountData(int unreadMessages, int pendingFriendRequests, UnreadPostCounts unreadPostCounts) {
        mUnreadMessages = unreadMessages;
        mPendingFriendRequests = pendingFriendRequests;
        this.unreadPostCounts = unreadPostCounts;
    }

    /**
     * Returns a new empty HashMap when there are no counts, so entries put into it are not kept.
     */
    public Map<String, Integer> getUnreadPostsData() {
       if(unreadPostCounts != null) {
            return unreadPostCounts.getData();
        } else {
            return new HashMap<>();
        }
    }

    public void setUnreadPostsData(UnreadPostCounts unreadPostCounts) {
        this.unreadPostCounts = unreadPostCounts;
    }

    /**
     * Does nothing when there are no counts.
     */
    public void resetUnreadPostCountsForWall(String wall_id) {
        if(unreadPostCounts != null) {
            unreadPostCounts.resetCount(wall_id);
        }
    }


}
