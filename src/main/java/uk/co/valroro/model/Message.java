/*
 * A chat message carrying its id, text, send time and author; equality and hashing use only the
 * id, and the send time serves as the last-updated time.
 */
package uk.co.valroro.model;

import org.joda.time.DateTime;

public class Message implements WithId, WithLastUpdated {
    public long         id;
    public String       content;
    public DateTime     sentAt;
    public Participant author;

    public Message() {}

    public Message(long id, String content, DateTime sentAt, Participant author) {
        this.id = id;
        this.content = content;
        this.sentAt = sentAt;
        this.author = author;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public Participant getAuthor() {
        return this.author;
    }

    public PostImage getAuthorAvatar() {
        return this.author == null ? null : this.author.getAvatar();
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public String toString() {
        return "Message{" +
               "id=" + this.id +
               ", content='" + this.content + '\'' +
               ", sentAt=" + this.sentAt +
               ", author=" + this.author +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Message.class != o.getClass()) return false;

        Message message = (Message) o;

        if (this.id != message.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, matching equals,
        // which compares ids alone.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public boolean isFrom(User user) {
        // Returns true when either the user or the author is null, so a message with an unknown
        // sender counts as from any user.
        return user == null || this.author == null || user.getId() == this.author.getId();
    }

    public CharSequence getDisplayName() {
        // Without an author this returns the literal text "null".
        return  this.author == null ? "null" : this.author.getDisplayName();
    }

    @Override
    public DateTime getLastUpdated() {
        return this.sentAt;
    }
}
