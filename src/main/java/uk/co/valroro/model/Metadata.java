/*
 * Describes a release or media item: titles, catalogue codes, artists, images, duration and store
 * links. fromCore copies every field from the core Metadata2 except artwork, converting images
 * only when present. Parceling carries only some of the fields. writeToParcel and the private
 * constructor handle them in exactly the same order, so the two must change together.
 */
package uk.co.valroro.model;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.valroro.disciple.core.kernel.model.value.Metadata2;

public class Metadata implements Parcelable, WithDuration {

    public String      title;
    public String      description;
    public String      upc;
    public String      isrc;
    /**
     * Copied by reference from the core model; toString prints it as an array identity rather than
     * its names.
     */
    public String[]    artistsNames;
    public String      releaseDate;
    public String      copyright;
    public String      type;
    public String      credits;
    public PostImage coverImage;

    /**
     * Both link flags are read from the core model but not parceled, so they come back false after
     * unparceling.
     */
    public boolean linksAppearNative;
    public boolean linksShareable;

    public PostImage secondaryImage;

    public PostImage thumbnail;

    public PostImage[] artwork;

    /**
     * Boxed so that a missing duration stays null rather than zero.
     */
    public Integer duration;

    public String androidLinkUrl;

    public String androidSpotifyUrl;

    public String androidAppleMusicUrl;

    public String getUpc() {
        return  this.upc;
    }

    public Metadata() {
    }

    public String getTitle() {
        return  this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIsrc() {
        return this.isrc;
    }

    public String[] getArtistsNames() {
        return this.artistsNames;
    }

    public String getReleaseDate() {
        return  this.releaseDate;
    }

    public String getCopyright() {
        return this.copyright;
    }

    public String getType() {
        return  this.type;
    }

    public String getCredits() {
        return this.credits;
    }

    public PostImage getCoverImage() {
        return this.coverImage;
    }

    public void setCoverImage(PostImage image) {
        this.coverImage = image;
    }

    public PostImage getSecondaryImage() {
        return this.secondaryImage;
    }

    public PostImage getThumbnail() {
        return thumbnail;
    }

    public PostImage[] getArtwork() {
        return this.artwork;
    }

    @Override
    public Integer getDuration() {
        return duration;
    }

    public String getAndroidLinkUrl() {
        return androidLinkUrl;
    }

    public void setAndroidLinkUrl(String androidLinkUrl) {
        this.androidLinkUrl = androidLinkUrl;
    }

    /**
     * Returns the same flag as isLinksAppearNative.
     */
    public boolean getLinksAppearnative() {
        return linksAppearNative;
    }

    public boolean getLinksShareable() {
        return linksShareable;
    }

    public boolean isLinksAppearNative() {
        return linksAppearNative;
    }

    public boolean isLinksShareable() {
        return linksShareable;
    }

    /**
     * Same value as getAndroidSpotifyUrl; getAppleMusicUrl likewise matches
     * getAndroidAppleMusicUrl.
     */
    public String getSpotifyUrl() {
        return androidSpotifyUrl;
    }

    public String getAppleMusicUrl() {
        return androidAppleMusicUrl;
    }

    public String getAndroidSpotifyUrl() {
        return this.androidSpotifyUrl;
    }

    public String getAndroidAppleMusicUrl() {
        return this.androidAppleMusicUrl;
    }

    /**
     * Copies plain fields directly and converts each image through the PostImage companion only
     * when the core value is non-null, leaving absent images null; artwork is not copied and stays
     * null.
     */
    public static Metadata fromCore(Metadata2 coreMetadata) {
        Metadata metadata = new Metadata();
        metadata.title = coreMetadata.getTitle();
        metadata.description = coreMetadata.getDescription();
        metadata.upc = coreMetadata.getUpc();
        metadata.isrc = coreMetadata.getIsrc();
        metadata.artistsNames = coreMetadata.getArtistsNames();
        metadata.releaseDate = coreMetadata.getReleaseDate();
        metadata.copyright = coreMetadata.getCopyright();
        metadata.type = coreMetadata.getType();
        metadata.credits = coreMetadata.getCredits();

        if (coreMetadata.getCoverImage() != null) {
            // From Java the Kotlin companion object is reached through this static field to call
            // its factory method.
            PostImage.Companion postImage = PostImage.Companion;
            metadata.coverImage = postImage.fromCoreArchiveImage(coreMetadata.getCoverImage());
        }

        if (coreMetadata.getSecondaryImage() != null) {
            PostImage.Companion postImage = PostImage.Companion;
            metadata.secondaryImage = postImage.fromCoreArchiveImage(coreMetadata.getSecondaryImage());
        }

        if (coreMetadata.getThumbnail() != null) {
            PostImage.Companion postImage = PostImage.Companion;
            metadata.thumbnail = postImage.fromCoreArchiveImage(coreMetadata.getThumbnail());
        }

        metadata.duration = coreMetadata.getDuration();

        metadata.androidSpotifyUrl = coreMetadata.getAndroidSpotifyUrl();
        metadata.androidAppleMusicUrl = coreMetadata.getAndroidAppleMusicUrl();
        metadata.androidLinkUrl = coreMetadata.getAndroidLinkUrl();

        metadata.linksAppearNative = coreMetadata.getLinksAppearNative();
        metadata.linksShareable = coreMetadata.getLinksShareable();

        return metadata;
    }

    @Override
    public String toString() {
        // Arrays appear as type and hash text, not their elements.
        return "title=" + title +
            ";desc=" + description +
            ";upc=" + upc +
            ";isrc=" + isrc +
            ";artNames=" + artistsNames +
            ";releaseDate=" + releaseDate +
            ";copyright=" + copyright +
            ";type=" + type +
            ";credits=" + credits +
            ";coverImage=" + coverImage +
            ";secondaryImage=" + secondaryImage +
            ";thumbnail=" + thumbnail +
            ";artwork=" + artwork +
            ";duration=" + duration +
            ";androidSpotifyUrl=" + androidSpotifyUrl +
            ";androidAppMusicUrl=" + androidAppleMusicUrl +
            ";androidLinkUrl=" + androidLinkUrl +
            ";linksAppearNative=" + linksAppearNative +
            ";linksShareable=" + linksShareable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeStringArray(this.artistsNames);
        dest.writeString(this.releaseDate);
        dest.writeString(this.copyright);
        dest.writeString(this.type);
        dest.writeString(this.credits);
        // The single images are written with flags 0, while artwork passes the caller's flags
        // through.
        dest.writeParcelable(this.coverImage, 0);
        dest.writeParcelable(this.thumbnail, 0);
        dest.writeParcelable(this.secondaryImage, 0);
        dest.writeTypedArray(this.artwork, flags);
        dest.writeString(this.androidSpotifyUrl);
        dest.writeString(this.androidAppleMusicUrl);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; reading out of order would shift every
     * later value. Images use PostImage's class loader, and artwork is rebuilt with
     * PostImage.CREATOR.
     */
    private Metadata(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.artistsNames = in.createStringArray();
        this.releaseDate = in.readString();
        this.copyright = in.readString();
        this.type = in.readString();
        this.credits = in.readString();
        this.coverImage = in.readParcelable(PostImage.class.getClassLoader());
        this.thumbnail =  in.readParcelable(PostImage.class.getClassLoader());
        this.secondaryImage  = in.readParcelable(PostImage.class.getClassLoader());
        this.artwork     = in.createTypedArray(PostImage.CREATOR);

        this.androidSpotifyUrl = in.readString();
        this.androidAppleMusicUrl = in.readString();
    }

    /**
     * Lets Android rebuild instances from a parcel through the private constructor.
     */
    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        public Metadata createFromParcel(Parcel source) {
            return new Metadata(source);
        }

        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
