/*
 * Declares what a raw video source must offer the streamer: its current format (encoding, size and
 * frame rate), the resolutions and frame rates it supports, start and stop control, and release.
 * Consumers register VideoFrameCallback receivers. These get a frame ByteBuffer together with its
 * size and a timestamp in microseconds. The two nested value types describe the raw pixel layout
 * and the format that getVideoFormat returns.
 */
package net.lanvarel.nanoStream.streamer;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class NanostreamVideoSource {

    /**
     * Holds Long.MIN_VALUE. As the smallest long, it cannot equal any non-negative timestamp.
     */
    static public final long NO_TIME = Long.MIN_VALUE;

    public enum VideoEncoding {
        VIDEO_ENCODING_RAW_NV21(0),
        VIDEO_ENCODING_RAW_YV12(1);

        /**
         * Each constant stores its own code: NV21 is 0 and YV12 is 1. toInt and toString both read
         * this field.
         */
        public int formatCode = 0;

        private VideoEncoding(int formatCode) {
            this.formatCode = formatCode;
        }

        public final int toInt() {
            return formatCode;
        }

        @Override
        public final String toString() {
            // Switches on formatCode rather than on the constant. A new constant therefore needs a
            // case here, or it prints "unknown".
            switch (this.formatCode) {
                case (0):
                    return "NV21";
                case (1):
                    return "YV12";
                default:
                    return "unknown";
            }
        }
    }

    /**
     * This is an inner, non-static class, so it needs an enclosing NanostreamVideoSource instance
     * to be created.
     */
    public class VideoFormat {

        public VideoEncoding encoding;
        public int width;
        public int height;
        public float framerate;

        public VideoFormat(VideoEncoding encoding, int width, int height, float framerate) {
            this.encoding = encoding;
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        public VideoEncoding getEncoding() {
            return encoding;
        }

        public float getFramerate() {
            return framerate;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setEncoding(VideoEncoding encoding) {
            this.encoding = encoding;
        }

        public void setFramerate(float framerate) {
            this.framerate = framerate;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * Calls encoding.toString(), so encoding must be non-null. For example, NV21 at 1280 by
         * 720 and 30 fps prints "Resolution: 1280x720 framerate: 30.0 encoding: NV21".
         */
        @Override
        public String toString() {
            return "Resolution: " + width + "x" + height + " framerate: " + framerate + " encoding: " + encoding.toString();
        }
    }

    public interface VideoFrameCallback {
        /**
         * The timestamp is given in microseconds, as the parameter name states, and size is passed
         * separately from the buffer.
         */
        void onVideoFrame( ByteBuffer frame, int size, long timestampUsecs);
    }

    public abstract void release();
    public abstract Resolution[] getSupportedResolutions();
    public abstract List<Integer> getSupportedFramerates();
    public abstract VideoFormat getVideoFormat();

    public abstract void startVideoSource();
    public abstract void stopVideoSource();

    public abstract void addVideoFrameCallback(VideoFrameCallback videoFrameCallback);
    public abstract void removeVideoFrameCallback(VideoFrameCallback videoFrameCallback);
}
