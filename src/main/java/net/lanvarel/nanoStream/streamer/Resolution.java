package net.lanvarel.nanoStream.streamer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a video resolution, to describe a width and height setting.
 */
public class Resolution implements Parcelable {
    public int w;
    public int h;

    /**
     * This constructor creates a resolution with zero width and height.
     */
    public Resolution() {
        this.w = 0;
        this.h = 0;
    }

    /**
     * This constructor creates a resolution with given width and height.
     *
     * @param width The width of the resolution in pixels.
     * @param height The height of the resolution in pixels.
     */
    public Resolution(int width,  int height) {
        this.w = width;
        this.h = height;
    }

    /**
     * This method returns the height of the resolution in pixels.
     *
     * @return Returns the height in pixels.
     */
    public int getHeight() { return this.h; }

    /**
     * This method returns the width of the resolution in pixels.
     *
     * @return Returns the width in pixels.
     */
    public int getWidth() {
        return this.w;
    }

    /**
     * This method returns the resolution a string.
     *
     * @return The resolution as human readable string.
     */
    @Override
    public String toString() {
        return w + "x" + h;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes width then height as one int array, and the Parcel constructor must read the same
     * two-element layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] tmp = new int[2];
        tmp[0] = this.w;
        tmp[1] = this.h;

        dest.writeIntArray(tmp);
    }

    public Resolution(Parcel in){
        int[] tmp = new int[2];
        // Parcel.readIntArray expects the stored length to match the array length, which is 2
        // here.
        in.readIntArray(tmp);
        this.w = tmp[0];
        this.h = tmp[1];
    }

    /**
     * Android locates the creator through this exact field name, CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Resolution createFromParcel(Parcel in) {
            return new Resolution(in);
        }

        public Resolution[] newArray(int size) {
            return new Resolution[size];
        }
    };
}
