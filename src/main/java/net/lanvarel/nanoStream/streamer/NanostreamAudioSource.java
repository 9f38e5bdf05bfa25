/*
 * Declares the types an audio source shares with the streamer: a PCM encoding enum, a format
 * holder for sample rate and channel count, and two callback interfaces. One callback receives an
 * audio level as a double, and the other receives raw sample buffers with a length and a sample
 * count. The class itself declares no abstract methods.
 */
package net.lanvarel.nanoStream.streamer;

import java.nio.ByteBuffer;

public abstract class NanostreamAudioSource {

    public enum AudioEncoding {

        ENCODING_PCM_16BIT(0, 2);

        /**
         * formatCode takes its value from this initializer, so ENCODING_PCM_16BIT reports 2 from
         * toInt and "PCM 16 bit" from toString.
         */
        public int formatCode = 2;

        private AudioEncoding(int id, int code) {
        }

        public final int toInt() {
            return formatCode;
        }

        @Override
        public final String toString() {
            switch (this.formatCode) {
                case (2):
                    return "PCM 16 bit";
                default:
                    return "unknown";
            }
        }
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing
     * NanostreamAudioSource. toString calls encoding.toString(), so encoding must be non-null; for
     * example, 44100 Hz stereo PCM prints "Samplerate: 44100 Channle count: 2 Encoding: PCM 16
     * bit".
     */
    public class nanoAudioFormat {

        public AudioEncoding encoding;
        public int samplerate;
        public int channelCount;

        public nanoAudioFormat(AudioEncoding encoding, int samplerate, int channelCount) {
            this.encoding = encoding;
            this.samplerate = samplerate;
            this.channelCount = channelCount;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public AudioEncoding getEncoding() {
            return encoding;
        }

        public int getSamplerate() {
            return samplerate;
        }

        public void setChannelCount(int channelCount) {
            this.channelCount = channelCount;
        }

        public void setEncoding(AudioEncoding encoding) {
            this.encoding = encoding;
        }

        public void setSamplerate(int samplerate) {
            this.samplerate = samplerate;
        }

        @Override
        public String toString() {
            return "Samplerate: " + samplerate + " Channle count: " + channelCount + " Encoding: " + encoding.toString();
        }
    }

    /** Callback for the audio level. */
    public interface AudioLevelCallback {
        /**
         * This method returns the current audio level.
         *
         * @param level The current audio level.
         */
        void onAudioLevel(double level);
    }

    public interface AudioBufferCallback {

        void onAudioBuffer( final ByteBuffer buffer, final int length, final long samples);
    }
}
