/*
 * A global holder: one static field, null until something assigns it.
 */
package net.lanvarel.nanoStream.streamer;

import net.stream.rtmp.jni.RTMPStream;

/**
 * Holds the native stream whose log level {@link Logging#setNativeLogLevel} follows, once one is set.
 */
public class nanoStream {
    public static RTMPStream rtmpStream;
}
