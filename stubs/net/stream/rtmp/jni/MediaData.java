/*
 * Stand-in for the native RTMP library's packet holder: the plain data the player reads.
 */
package net.stream.rtmp.jni;

import java.nio.ByteBuffer;

import net.lanvarel.nanoStream.streamer.FrameType;

public class MediaData {
    public ByteBuffer buffer;
    public int datasize;
    public long pts;
    public long dts;
    public boolean config;
    public FrameType frameType;

    public void init(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
        datasize = 0;
    }
}
