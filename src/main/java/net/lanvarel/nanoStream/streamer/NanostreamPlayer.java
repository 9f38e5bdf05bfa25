/*
 * Defines the contract of a stream player built on Android's MediaController.MediaPlayerControl,
 * together with the nested types its abstract methods pass around. The methods cover settings,
 * synchronous and asynchronous preparing, start, pause and stop, surface lifecycle callbacks,
 * volume, audio and video formats, state, and close or release. Events go to the listener given to
 * setPlayerEventListener, with the player passed alongside, while metadata listeners are added and
 * removed one by one and receive the stream metadata as a JSONObject. PlayerSettings bundles
 * connection, authentication, buffering and playback options, with defaults taken from the outer
 * class's constants.
 */
package net.lanvarel.nanoStream.streamer;

import android.media.MediaFormat;
import android.view.Surface;
import android.widget.MediaController;

import org.json.JSONObject;

public abstract class NanostreamPlayer implements MediaController.MediaPlayerControl {

    public enum PlayerState{
        IDLE,
        INITIALIZED,
        PREPARED,
        STARTED,
        PAUSED,
        SEEKING,
        BUFFERING,
        RECONNECTING,
        PLAYBACKCOMPLETED,
        STOPPING,
        STOPPED;
    }

    public interface PlayerEventListener {
        /**
         * This method provides the event data of the Player
         *
         * @param event The actual event object of the Player.
         * @param player The player the event comes from.
         */
        void onPlayerEvent(NanostreamEvent event, NanostreamPlayer player);
    }

    public interface MetadataListener {
        /**
         * This method provides the metadata of the stream.
         *
         * @param metadata The metadata of the stream.
         */
        void onMetadata(JSONObject metadata);
    }

    public enum FrameDroppingMode {
        /**
         * No frames will be dropped, this is the default setting.
         */
        DROP_NO_FRAMES,
        /**
         * Unreferenced P-frames will be dropped.
         */
        DROP_UNREFERENCED_P_FRAMES,
        /**
         * All unreferenced frames will be dropped.
         */
        DROP_ALL_UNREFERENCED_FRAMES
    }


    /**
     * This is an inner, non-static class, so it can be created only through an enclosing
     * NanostreamPlayer instance. It reads the outer class's DEFAULT_* constants.
     */
    public class PlayerSettings {
        /**
         * This is the buffer time that reset applies: 2000 ms, or two seconds.
         */
        static public final int  DEFAULT_BUFFER_TIME     = 2000;

        public long   trackTimeout;
        public boolean endlessMode;
        public boolean videoPlayback;
        public boolean audioPlayback;
        public String license;
        public String url;
        public String streamname;
        public String authUsername;
        public String authPassword;
        public int    bufferTimeMs;
        public FrameDroppingMode frameDroppingMode;


        /**
         * reset first gives every field its default, and copy then overwrites each field from
         * other. With a null other, the result equals a settings object from the no-argument
         * constructor.
         */
        public PlayerSettings(PlayerSettings other) {
            trackTimeout = DEFAULT_TRACK_TIMEOUT;
            endlessMode = DEFAULT_ENDLESS_MODE;
            audioPlayback = videoPlayback = true;

            reset();
            copy(other);
        }

        /**
         * The three assignments before reset are overwritten by it with the same default values.
         */
        public PlayerSettings() {
            trackTimeout = DEFAULT_TRACK_TIMEOUT;
            endlessMode = DEFAULT_ENDLESS_MODE;
            audioPlayback = videoPlayback = true;

            reset();
        }

        /**
         * Copies through the setters, so the check in setStreamPlayback applies. If other has both
         * playback flags false, which is possible by writing its public fields, this object keeps
         * its own flags. String fields are copied as references.
         */
        public void copy(PlayerSettings other) {
            if(other != null){
                setLicense(other.getLicense());
                setUrl(other.getUrl());
                setStreamname(other.getStreamname());
                setAuthUsername(other.getAuthUsername());
                setAuthPassword(other.getAuthPassword());
                setBufferTimeMs(other.getBufferTimeMs());
                setFrameDroppingMode(other.getFrameDroppingMode());
                setTrackTimeout(other.getTrackTimeout());
                setEndlessMode(other.getEndlessMode());
                setStreamPlayback(other.getVideoPlayback(), other.getAudioPlayback());
            }
        }

        public boolean getAudioPlayback() {
            return audioPlayback;
        }

        public String getAuthPassword() {
            return authPassword;
        }

        public String getAuthUsername() {
            return authUsername;
        }

        public int getBufferTimeMs() {
            return bufferTimeMs;
        }

        public boolean getEndlessMode() {
            return endlessMode;
        }

        public FrameDroppingMode getFrameDroppingMode() {
            return frameDroppingMode;
        }

        public String getLicense() {
            return license;
        }

        public String getStreamname() {
            return streamname;
        }

        public long getTrackTimeout() {
            return trackTimeout;
        }

        public String getUrl() {
            return url;
        }

        public boolean getVideoPlayback() {
            return videoPlayback;
        }

        /**
         * Restores every field to its default: empty strings, a 2000 ms buffer, no frame dropping,
         * a track timeout of 10000, endless mode off, and both audio and video playback on.
         */
        public void reset() {
            setLicense("");
            setUrl("");
            setStreamname("");
            setAuthUsername("");
            setAuthPassword("");
            setBufferTimeMs(DEFAULT_BUFFER_TIME);
            setFrameDroppingMode(FrameDroppingMode.DROP_NO_FRAMES);
            setTrackTimeout(DEFAULT_TRACK_TIMEOUT);
            setEndlessMode(DEFAULT_ENDLESS_MODE);
            setStreamPlayback(DEFAULT_VIDEO_PLAYBACK, DEFAULT_AUDIO_PLAYBACK);
        }

        public void setAuthPassword(String authPassword) {
            this.authPassword = authPassword;
        }

        public void setAuthUsername(String authUsername) {
            this.authUsername = authUsername;
        }

        public void setBufferTimeMs(int bufferTimeMs) {
            this.bufferTimeMs = bufferTimeMs;
        }

        public void setEndlessMode(boolean endlessMode) {
            this.endlessMode = endlessMode;
        }

        public void setFrameDroppingMode(FrameDroppingMode frameDroppingMode) {
            this.frameDroppingMode = frameDroppingMode;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        /**
         * Refuses to disable both tracks. The pair (false, false) returns false and leaves the
         * previous flags in place. Any other pair is stored and returns true; for example, (true,
         * false) gives video only.
         */
        public boolean setStreamPlayback(boolean videoPlayback, boolean audioPlayback) {
            if (!videoPlayback && !audioPlayback)
                return false;
            else {
                this.videoPlayback = videoPlayback;
                this.audioPlayback = audioPlayback;
                return true;
            }
        }

        public void setStreamname(String streamname) {
            this.streamname = streamname;
        }

        public void setTrackTimeout(long trackTimeout) {
            this.trackTimeout = trackTimeout;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public final static String KEY_ASPECT_RATIO_WIDTH     = "aspect-ratio-width";
    public final static String KEY_ASPECT_RATIO_HEIGHT    = "aspect-ratio-height";

    public static final boolean DEFAULT_VIDEO_PLAYBACK    = true;
    public static final boolean DEFAULT_AUDIO_PLAYBACK    = true;
    public static final int     DEFAULT_AUDIO_VOLUME      = 80;
    public static final boolean DEFAULT_ENDLESS_MODE      = false;
    /**
     * Evaluates to 10000, the value that reset gives trackTimeout.
     */
    public static final long    DEFAULT_TRACK_TIMEOUT     = 10 * 1000;

    public abstract void addMetaDataListener(MetadataListener metaDataListener);
    public abstract void close();
    public abstract Boolean canPrepare();
    public abstract Boolean canPrepareAsync();
    public abstract int getAudioVolume();
    public abstract MediaFormat getVideoFormat();
    public abstract MediaFormat getAudioFormat();
    public abstract void prepare();
    public abstract void prepareAsync();
    public abstract void release();
    public abstract void removeMetaDataListener(MetadataListener metaDataListener);
    public abstract void setAudioVolume(int volume);
    public abstract void setLogSettings(Logging.LogSettings logSettings);
    public abstract void setPlayerEventListener(PlayerEventListener playerEventListener);
    public abstract void setSettings(PlayerSettings settings);
    public abstract PlayerSettings getSettings();
    public abstract void setContext(Object context);
    public abstract Object getContext();
    /**
     * Overrides MediaPlayerControl.start. The declared IllegalStateException is unchecked, so
     * callers are not forced to catch it.
     */
    @Override
    public abstract void start() throws IllegalStateException;
    @Override
    public abstract void pause();
    public abstract void stop();
    public abstract void surfaceChanged(Surface holder, int width, int height);
    public abstract void surfaceCreated(Surface holder);
    public abstract void surfaceDestroyed(Surface holder);
    public abstract PlayerState getState();
}
