/*
 * Pairs each track kind with the number the RTMP source uses for it, which value() returns.
 */
package net.lanvarel.nanoStream.streamer;

/**
 * The tracks of a stream, as the RTMP source numbers them.
 */
public enum TrackType {
    TRACK_VIDEO(0),
    TRACK_AUDIO(1);

    private final int value;

    TrackType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
