/*
 * Lists the lifecycle states an RTMP stream object can be in.
 */
package net.lanvarel.nanoStream.streamer;

public enum NanoStreamRTMPState {
    VOID,
    CREATED,
    INITIALIZED,
    CLOSED,
    RELEASED
}
