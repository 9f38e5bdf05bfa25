/*
 * Wraps an AudioTrack for decoded audio. The constructor builds the track from the given stream
 * type, rate, channel mask, encoding, buffer size and mode. start and stop play and stop it, write
 * feeds it bytes, and setFormat swaps in a new track when the decoder's output format changes.
 * Every method is synchronized on the sink, so a write never runs while setFormat is releasing the
 * track. The playing flag records whether a rebuilt track must be started again.
 */
package net.lanvarel.nanoStream.streamer;

import android.media.AudioTrack;
import android.media.MediaFormat;

/**
 * Plays the decoded audio of the player on an AudioTrack, at the player's volume.
 */
public class AudioSink {
    private final NanostreamPlayerImpl player;
    private final int streamType;
    private final int audioFormat;
    private final int bufferSizeBytes;
    private final int mode;
    private int sampleRate;
    private int channelConfig;
    private AudioTrack track;
    private boolean playing;

    public AudioSink(NanostreamPlayerImpl player, int streamType, int sampleRate, int channelConfig,
                     int audioFormat, int bufferSizeBytes, int mode) {
        this.player = player;
        this.streamType = streamType;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.bufferSizeBytes = bufferSizeBytes;
        this.mode = mode;
        track = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSizeBytes, mode);
    }

    public synchronized void start() {
        playing = true;
        track.play();
    }

    public synchronized void stop() {
        playing = false;
        track.stop();
    }

    public synchronized void release() {
        track.release();
    }

    public synchronized int write(byte[] data, int off, int len) {
        // The volume is re-read on every write, so a change in the player applies from the next
        // buffer. The value is divided by 100, e.g. 50 becomes 0.5.
        track.setVolume(player.getAudioVolume() / 100f);
        return track.write(data, off, len);
    }

    /**
     * A new output rate or channel count rebuilds the track; other format changes keep it.
     */
    public synchronized void setFormat(MediaFormat format) {
        int rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;
        // A missing channel count becomes 0, which is neither mono nor stereo, so the current mask
        // is kept. Counts above 2 keep it too.
        int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
        int config = channels == 1 ? android.media.AudioFormat.CHANNEL_OUT_MONO
                : channels == 2 ? android.media.AudioFormat.CHANNEL_OUT_STEREO : channelConfig;
        if (rate == sampleRate && config == channelConfig)
            return;
        sampleRate = rate;
        channelConfig = config;
        track.release();
        track = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSizeBytes, mode);
        // A new AudioTrack starts stopped, so it is played only when the old one was playing.
        if (playing)
            track.play();
    }
}
