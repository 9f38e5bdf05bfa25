/*
 * Stand-in for the native RTMP library's stream: only the log level call the player makes.
 */
package net.stream.rtmp.jni;

public class RTMPStream {
    private int logLevel;

    public int SetLogLevel(int nativeLevel) {
        logLevel = nativeLevel;
        return 0;
    }
}
