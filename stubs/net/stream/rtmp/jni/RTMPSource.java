/*
 * Stand-in for the native RTMP library's source (a JNI binding whose library cannot be had here).
 * The real library checks the licence string it is created with; no key can be made, so Create
 * refuses every licence, and every later call on this source fails as on a source never created.
 */
package net.stream.rtmp.jni;

import android.media.MediaFormat;

public class RTMPSource {
    /** Result of Create: the licence was refused. */
    public static final int LICENSE_REFUSED = 1;
    /** Result of every other call: the source was never created. */
    public static final int NOT_CREATED = 2;

    public int Create(String license, String logFilePath, int nativeLogLevel, int rotationCount) {
        return LICENSE_REFUSED;
    }

    public int Init(String url, String streamname, boolean video, boolean audio, String authUser, String authPass) {
        return NOT_CREATED;
    }

    public int GetTrackFormat(int trackType, MediaFormat format, MediaData data) {
        return NOT_CREATED;
    }

    public int GetData(int trackType, MediaData data) {
        return NOT_CREATED;
    }

    public long GetDuration() {
        return 0;
    }

    public int CanSeek() {
        return NOT_CREATED;
    }

    public int CanPause() {
        return NOT_CREATED;
    }

    public String GetMetaData() {
        return "";
    }

    public int ClearAVConfig() {
        return NOT_CREATED;
    }

    public int PauseTime(long ms) {
        return NOT_CREATED;
    }

    public int UnpauseTime(long ms) {
        return NOT_CREATED;
    }

    public int Seek(long ms) {
        return NOT_CREATED;
    }

    public int Close() {
        return NOT_CREATED;
    }

    public int Release() {
        return NOT_CREATED;
    }
}
