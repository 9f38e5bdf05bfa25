/*
 * Holds the HD stream URL template read from the "HD" key; getHdForId puts the id in place of
 * every ":id" and returns null when no template is set.
 */
package uk.co.valroro.model;

import com.google.gson.annotations.SerializedName;

public class LiveStreamingUrls {

    @SerializedName("HD")
    public String hd;

    public String getHdForId(String id) {
        if (hd == null) return null;

        return hd.replace(":id", id);
    }

    @Override
    public String toString() {
        return "LiveStreamingUrls{" +
               "HD='" + hd + '\'' +
               '}';
    }
}
