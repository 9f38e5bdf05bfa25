/*
 * Plays an RTMP stream on Android. A PlayerThread opens an RTMPSource, waits for the video and
 * audio track formats, configures a MediaCodec decoder for each track and then loops, moving
 * packets from the source into the decoder inputs. A VideoRenderThread and an AudioRenderThread
 * each drain one decoder's output. They hold every buffer until its presentation time, measured
 * against a wall-clock base and a stream offset, then release it to the surface or write it to an
 * AudioSink. The outer object holds state that all three threads read and write through its static
 * accessors: the player state, the seeking flag and the timestamp fields used to rebase packets to
 * zero. Public calls such as start, stop, pause, seekTo and the surface callbacks reach the
 * threads only through flags, locks and timing resets. start refuses the IDLE state that
 * setSettings leaves, and stop joins the player thread, which releases the source and the decoders
 * before it ends.
 */
package net.lanvarel.nanoStream.streamer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import net.stream.rtmp.jni.MediaData;
import net.stream.rtmp.jni.RTMPSource;

import org.json.JSONException;
import org.json.JSONObject;

public class NanostreamPlayerImpl extends NanostreamPlayer {
    /**
     * Receives every event that postEvent sends, on the thread that posts it: the caller of start
     * or stop, the player thread, or a render thread.
     */
    public PlayerEventListener playerEventListener;
    public Object context;
    public int audioVolume;
    public PlayerThread playerThread;
    public long duration;
    /**
     * The player thread sets these once a track is found; setSettings sets them back to null.
     */
    public MediaFormat videoFormat = null;
    public MediaFormat audioFormat = null;
    /**
     * Toggle read only by pause(): true after pausePlayback, false after resumePlayback;
     * setSettings clears it.
     */
    public Boolean paused = false;
    /**
     * seekPlaybackTo sets this, and a render thread clears it when it releases its first output
     * after the seek. While it is true, seekPlaybackTo refuses new seeks and GetData result 207
     * does not end the stream.
     */
    public Boolean seeking = false;
    /**
     * Created in the constructor; it makes the three surface callbacks swap the surface and the
     * thread's decoder one at a time.
     */
    public ReentrantLock surfaceLock = null;
    /**
     * True until the first pass of the main loop has read packets. While it is true, each track's
     * first dts is recorded and that packet is rebased to 0 instead of being offset.
     */
    public Boolean videoTimestampPending = true;
    /**
     * Subtracted from every later pts and dts. Example: first video dts 5000 and first audio dts
     * 4980 give 4980, so a later video dts of 5040 becomes 60.
     */
    public long timestampOffset = 0;
    /**
     * Long.MAX_VALUE means no packet of that track was recorded, so the min that sets the offset
     * picks the other track's value.
     */
    public long firstVideoTimestamp = Long.MAX_VALUE;
    public long firstAudioTimestamp = Long.MAX_VALUE;
    /**
     * Set when the offset is fixed. The next video packet's rebased dts is stored in
     * firstTimestamp, and that packet is held over to the following pass.
     */
    public boolean resetPending = false;
    /**
     * Both render threads subtract this from elapsed time in their wait conditions, so every
     * presentation is delayed by this many ms.
     */
    public long firstTimestamp = 0;

    /**
     * Live settings: setSettings copies into this object and release sets it to null, which is why
     * getFrameDroppingMode checks for null.
     */
    public NanostreamPlayer.PlayerSettings playerSettings = new NanostreamPlayer.PlayerSettings();

    /**
     * Last metadata string from the source. It starts empty, so an empty GetMetaData result never
     * notifies listeners.
     */
    public String metadata;
    /**
     * Read by the player thread when it creates a source. When it is null, Create gets an empty
     * log path, level 0 and rotation 0.
     */
    public Logging.LogSettings logSettings = null;
    public List<MetadataListener> metadataListeners;

    /**
     * Call it to determine whether or not to skip individual frames or the entire certain frames of a video in order to increase the performance.
     *
     * @return Returns whether the player should drop frames
     */
    public FrameDroppingMode getFrameDroppingMode() {
        FrameDroppingMode mode = FrameDroppingMode.DROP_NO_FRAMES;
        if (playerSettings != null) {
            mode = playerSettings.getFrameDroppingMode();
        }
        return mode;
    }

    /**
     * Written without a lock by the caller's thread (start, stop, setSettings, close), by the
     * player thread and by both render threads.
     */
    public PlayerState state = PlayerState.IDLE;

    /**
     * Last surface given by a surface callback; start hands it to the new PlayerThread.
     */
    public Surface surface = null;

    /**
     * Owns the source, both decoders, the audio sink and both render threads for one playback.
     * run() creates them, and the public methods called from other threads change them through the
     * flags and locks below.
     */
    public final class PlayerThread extends Thread {
        public NanostreamPlayerImpl player;
        public MediaCodec videoDecoder = null;
        public MediaCodec audioDecoder = null;
        public VideoRenderThread videoRenderer = null;
        public AudioRenderThread audioRenderer = null;
        public AudioSink audioSink;
        public boolean videoPlayback = true;
        public boolean audioPlayback = true;

        /**
         * Polled by the track wait loop and the main loop. It is set by requestStop from another
         * thread, or by run itself when no track is found.
         */
        public boolean stopRequested = false;
        public MediaFormat videoFormat = new MediaFormat();
        public MediaFormat audioFormat = new MediaFormat();
        /**
         * True once a decoder for the track exists and is configured; the main loop feeds a track
         * only while its flag is true.
         */
        public boolean videoReady = false;
        public boolean audioReady = false;
        public ByteBuffer[] videoInputBuffers = null;
        public ByteBuffer[] audioInputBuffers = null;
        /**
         * One packet buffer per track, reused for every packet. A datasize above 0 means a packet
         * is still waiting for a free decoder input buffer.
         */
        public MediaData videoData = null;
        public MediaData audioData = null;
        /**
         * Held while videoDecoder, videoInputBuffers or videoData are used, so setSurface can only
         * swap the decoder between two main-loop passes.
         */
        public ReentrantLock videoLock = null;
        public ReentrantLock audioLock = null;
        public ReentrantLock metadataLock = null;
        public NanostreamPlayer.PlayerSettings settings;
        public Surface surface;
        public RTMPSource source = null;
        public Boolean canPause = false;
        public Boolean canSeek = false;
        /**
         * True during pause and seek; while it is set, the main loop drops held packets and
         * fetches no new ones.
         */
        public Boolean skipping = false;
        public int currentPosition = 0;
        /**
         * Stream position in ms from which renderers restart after a pause, a seek or a surface
         * change.
         */
        public long resumeTime;
        /**
         * Wall-clock ms at which buffering ends; a renderer created by setSurface starts 150 ms
         * after it.
         */
        public long bufferUntil = 0;
        /**
         * Number of packets queued to the video decoder since the last reset; while it is 0, only
         * config or I-frame packets are accepted.
         */
        public long frameCount;
        public int sampleRate = 44100;
        public int channelCount = 2;
        /**
         * Copied from settings when run starts. While it is true, run repeats its whole connect,
         * play and release cycle; requestStop clears it.
         */
        public boolean endless = false;
        /**
         * True when the track timeout is zero or negative; the track wait loop then never counts
         * its tries.
         */
        public boolean noTrackTimeout = false;
        /**
         * Set on GetData result 10; it makes the source close even in endless mode.
         */
        public boolean fatalError = false;

        /**
         * Only stores its arguments and allocates the locks and packet buffers; no work starts
         * until the thread is started.
         */
        public PlayerThread(Surface surface, NanostreamPlayer.PlayerSettings settings) {
            player = NanostreamPlayerImpl.this;
            resumeTime = 0;
            if (surface != null) {
                this.surface = surface;
            } else {
                this.surface = null;
            }

            this.settings = settings;
            videoLock = new ReentrantLock();
            audioLock = new ReentrantLock();
            metadataLock = new ReentrantLock();
            frameCount = 0;
            videoData = new MediaData();
            // Each MediaData is initialised with 1024 * 1024 once and kept for the thread's
            // lifetime; run clears it before each main loop and after each cycle.
            videoData.init(1024 * 1024);
            audioData = new MediaData();
            audioData.init(1024 * 1024);
        }

        /**
         * Prefers the video renderer's position, then the audio one. Without renderers it returns
         * the last value cached in currentPosition, so the position survives the renderers being
         * torn down at the end of a cycle.
         */
        public final int getPositionMs() {
            if (videoRenderer != null) {
                currentPosition = videoRenderer.getPositionMs();
            } else if (audioRenderer != null) {
                currentPosition = audioRenderer.getPositionMs();
            }
            return currentPosition;
        }

        public final Boolean isPauseSupported() {
            return canPause;
        }

        /**
         * Stops data flow first, so the main loop discards packets, then pauses the source and the
         * renderers at the current position. resumeTime keeps that position for resumePlayback and for
         * any renderer that setSurface creates.
         */
        public final void pausePlayback() {
            beginSkip();
            int timestamp = this.getPositionMs();
            if (source != null) {
                source.PauseTime(timestamp);
            }
            if (videoRenderer != null)
                videoRenderer.pausePlayback();
            if (audioRenderer != null)
                audioRenderer.pausePlayback();
            setPlayerState(player, PlayerState.PAUSED);
            postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_PAUSED);
            // Stored last. The value is the timestamp of the newest frame a renderer dequeued,
            // which is not necessarily the frame on screen.
            resumeTime = timestamp;
            Logging.log(Logging.LogLevel.DEBUG, "PlayerThread", "Pause Time : " + timestamp);
        }

        /**
         * Undoes pausePlayback: unpauses the source at resumeTime, flushes both decoders so no
         * pre-pause data is decoded, and restarts both renderer clocks so resumeTime plays once
         * bufferTimeMs has passed.
         */
        public final void resumePlayback() {
            long timestamp = resumeTime;
            if (source != null) {
                source.UnpauseTime(timestamp);
            }
            // The flush runs under videoLock, so it cannot overlap a main-loop pass feeding the
            // video decoder or setSurface replacing it.
            videoLock.lock();
            try {
                if (videoDecoder != null) {
                    try {
                        videoDecoder.flush();
                    } catch (IllegalStateException e) {
                        Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to flush video decoder", e);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                videoLock.unlock();
            }
            if (audioDecoder != null) {
                try {
                    audioDecoder.flush();
                } catch (IllegalStateException e) {
                    Logging.log(Logging.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to flush audio decoder", e);
                }
            }
            // Example: paused at 12000 ms, bufferTimeMs 2000, wall time N. Audio gets base N +
            // 2000 and video N + 2150, both with offset 12000, so a frame with pts 12000 is
            // released at about N + 2150 + firstTimestamp.
            long time = System.currentTimeMillis();
            int pretime = settings.getBufferTimeMs();
            
            bufferUntil = time + pretime;

            Logging.log(Logging.LogLevel.DEBUG, "PlayerThread", "Resume: " + timestamp + " ms");
            // With no buffer time the state stays PAUSED until a renderer's first released buffer
            // switches it to STARTED.
            if (pretime > 0) {
                updatePlayerState(player, PlayerState.BUFFERING);
                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_BUFFERING);
            }
            if (videoRenderer != null)
                videoRenderer.resetTiming(time + pretime + 150, timestamp);
            if (audioRenderer != null)
                audioRenderer.resetTiming(time + pretime, timestamp);
            // Skipping ends only after the clocks are reset, so packets fed from here on are timed
            // against the new base.
            endSkip();
        }

        /**
         * Clearing endless and noTrackTimeout ends the outer do-while and the untimed track wait
         * after their current pass.
         */
        public final void requestStop() {
            stopRequested = true;
            endless = false;
            noTrackTimeout = false;
        }

        /**
         * Replaces the video decoder for a new surface, or for none. The old renderer is stopped
         * and joined, and the decoder is released under videoLock. A new decoder is then
         * configured from the stored track format and started with a new renderer.
         */
        public final void setSurface(Surface surface) {
            // The same non-null surface again means only a size change, so the decoder keeps
            // running.
            if (this.surface != null && surface != null && this.surface == surface) {
                Logging.log(Logging.LogLevel.INFO, "PlayerThread", "setSurface: Ignored due to same reference - Resize assumed");
                return;
            }
            this.surface = surface;
            if (videoRenderer != null) {
                if (this.surface == null) {
                    // do not render to unavailable surface
                    videoRenderer.setRenderFrames(false);
                }
                videoRenderer.stopPlayback();
                try {
                    videoRenderer.join();
                } catch (InterruptedException e) {
                    Logging.log(Logging.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to join video render thread", e);
                }
                videoRenderer = null;
            }
            // Cleared before taking the lock, so any main-loop pass that gets videoLock after this
            // point skips video.
            videoReady = false;
            videoLock.lock();
            try {
                // A frameCount of 0 makes the main loop wait for a config or I-frame packet before
                // it feeds the new decoder.
                frameCount = 0;
                if (videoData != null) {
                    videoData.datasize = 0;
                    if (videoData.buffer != null)
                        videoData.buffer.clear();
                }
                if (videoDecoder != null) {
                    try {
                        videoDecoder.stop();
                    } catch (IllegalStateException e) {
                        Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to stop video decoder", e);
                    }
                    if (videoDecoder != null)
                        videoDecoder.release();
                    videoDecoder = null;
                }
            } finally {
                videoLock.unlock();
            }
            // No MIME means no video track format was ever read, so no decoder is created and
            // video stays off.
            String mime = videoFormat.getString(MediaFormat.KEY_MIME);
            if (mime == null || mime.isEmpty()) {
                return;
            }
            try {
                videoDecoder = MediaCodec.createDecoderByType(mime);
                videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                if (videoDecoder != null) {
                    videoDecoder.configure(videoFormat, this.surface, null, 0);
                    videoDecoder.start();
                    videoInputBuffers = videoDecoder.getInputBuffers();
                    videoRenderer = new VideoRenderThread(videoDecoder);
                    if (videoRenderer != null) {
                        // A renderer created during a pause or seek starts paused. resumePlayback or the
                        // seek task resets its timing later.
                        if (skipping)
                            videoRenderer.pausePlayback();
                        // The new renderer joins the current clock with offset resumeTime and base
                        // 150 ms after bufferUntil. If that base already lies in the past, frames
                        // whose time is behind the elapsed time are released without waiting.
                        videoRenderer.setOffset(resumeTime);
                        videoRenderer.setRenderFrames(this.surface != null);
                        videoRenderer.startAt(150 + bufferUntil);
                    }
                    videoReady = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public final Boolean isSeekable() {
            return canSeek;
        }

        /**
         * Returns false when the source cannot seek, an earlier seek is unfinished, a pause is
         * active or there is no source. Otherwise it pauses the renderers, runs Seek in the
         * background and returns true before the seek result is known.
         */
        public final Boolean seekPlaybackTo(int timestamp) {
            if (!canSeek || isSeeking(player) || skipping || source == null)
                return false;
            Logging.log(Logging.LogLevel.DEBUG, "PlayerThread", "SeekTo: " + timestamp + " ms");

            beginSkip();
            if (videoRenderer != null)
                videoRenderer.pausePlayback();
            if (audioRenderer != null)
                audioRenderer.pausePlayback();
            setSeeking(player, true);
            setPlayerState(player, PlayerState.SEEKING);
            postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_SEEKING);
            // Seek is an AsyncTask, so doInBackground runs off this thread; the 250 ms sleep below
            // blocks only the caller.
            Seek seek = new Seek();
            seek.execute(timestamp);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public final void run() {
            stopRequested = false;
            skipping = false;
            frameCount = 0;
            videoReady = false;
            audioReady = false;
            // These defaults are replaced when configureAudioDecoder reads an audio format.
            sampleRate = 44100;
            channelCount = 2;

            endless = settings.getEndlessMode();
            noTrackTimeout = settings.getTrackTimeout() <= 0;
            // Rounds the track timeout up to whole 100 ms tries. Example: 250 ms becomes 300 and
            // gives 3 tries. 0 sets noTrackTimeout and gives timeout 1, but the wait loop then
            // never counts.
            if (settings.getTrackTimeout() % 100 > 0)
                settings.setTrackTimeout(settings.getTrackTimeout() + (100 - settings.getTrackTimeout() % 100));
            int timeout = (int) (settings.getTrackTimeout() / 100);
            if (timeout <= 0)
                timeout = 1;

            // Each pass is one cycle: connect, wait for tracks, decode until stop or end of
            // stream, release. With endless false the cycle runs once.
            do {
                // In endless mode without a fatal error, the source from the previous cycle is
                // kept and only Init runs again.
                if (source == null) {
                        source = new RTMPSource();
                        Logging.LogSettings logSettings = getLogSettings(player);
                        int res = 0;
                        if (logSettings != null)
                            res = source.Create(settings.getLicense(),
                                    logSettings.getDirectory() + logSettings.getFileName(),
                                    logSettings.getNativeLevel(),
                                    logSettings.getRotationCount());
                        else
                            res = source.Create(settings.getLicense(),
                                    "",
                                    0,
                                    0);
                        // A non-zero Create result is posted as a TYPE_NANO_RESULTS event with the
                        // raw code. It also stops the thread, so Init is skipped.
                        if (res != 0) {
                            postEvent(NanostreamEvent.TYPE_NANO_RESULTS, res);
                            Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource Create failed with code: " + res + " - " + nanoResults.GetDescription(res));
                            requestStop();
                        }
                }
                // Init, unless Create was refused
                if (!stopRequested) {
                int res = source.Init(settings.getUrl(), settings.getStreamname(), true, true, settings.getAuthUsername(), settings.getAuthPassword());
                if (res != 0) {
                    postEvent(NanostreamEvent.TYPE_NANO_RESULTS, res);
                    Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource Init failed with code: " + res + " - " + nanoResults.GetDescription(res));
                    // requestStop also clears endless, so the code reaches STOPPED and NOT_FOUND
                    // below instead of retrying.
                    requestStop();
                }
                }
                videoPlayback = this.settings.getVideoPlayback();
                audioPlayback = this.settings.getAudioPlayback();
                boolean videoFlag = videoPlayback;
                boolean audioFlag = audioPlayback;
                videoReady = false;
                audioReady = false;
                // Both results start at 8, the not-found result, so a track that is not wanted, or
                // is never tried, counts as missing below.
                int videoRes = 8;
                // Each wanted track is tried every 100 ms until it returns 0, the tries run out,
                // or stop is requested. A track that returned 0 is not tried again; one whose
                // codec could not be created returns 8, as a missing track does.
                int cnt = 0;
                int audioRes = 8;
                // Wait for Format
                while (cnt < timeout && (videoFlag || audioFlag) && !stopRequested) {
                    if (!noTrackTimeout)
                        cnt++;
                    if (videoPlayback && videoRes != 0) {
                        videoRes = this.configureVideoDecoder();
                        if (videoRes == 0)
                            videoFlag = false;
                    }
                    if (audioPlayback && audioRes != 0) {
                        audioRes = configureAudioDecoder();
                        if (audioRes == 0)
                            audioFlag = false;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A stop during the wait drops the ready flags, so no decoder is started; decoders
                // that were already configured are released at the end of the cycle.
                if (stopRequested) {
                    audioReady = false;
                    videoReady = false;
                }
                // Both results at 8 covers no track found, tracks not wanted, and a stop before
                // any try, as after a failed Create or Init; STOPPED and NOT_FOUND are then
                // posted. In endless mode, continue jumps to the while test and the cycle restarts
                // with the same source.
                if (videoRes == 8 && audioRes == 8) {
                    // no track found: retry in endless mode
                    if (endless)
                        continue;
                    updatePlayerState(player, PlayerState.STOPPED);
                    postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_NOT_FOUND);
                    stopRequested = true;
                } else {
                    // At least one track was found. Duration, seek support and pause support come
                    // from the source, with 0 meaning supported, and each ready track's format is
                    // published to the outer object.
                    setDuration(player, source.GetDuration() / 1);
                    this.canSeek = (source.CanSeek() == 0);
                    this.canPause = (source.CanPause() == 0);
                    if (videoReady) {
                        setVideoFormat(player, videoFormat);
                        Logging.log(Logging.LogLevel.INFO, "PlayerThread", "Video Format : " + getVideoFormatField(player));
                        postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_VIDEO_FORMAT_AVAILABLE);
                    }
                    if (audioReady) {
                        setAudioFormat(player, audioFormat);
                        Logging.log(Logging.LogLevel.INFO, "PlayerThread", "Audio Format : " + getAudioFormatField(player));
                        postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_AUDIO_FORMAT_AVAILABLE);
                    }
                }

                // Start decoder
                if (videoReady) {
                    // The wait loop configured the decoders; they are started only here, once both
                    // tracks have settled.
                    videoDecoder.start();
                    try {
                        videoInputBuffers = videoDecoder.getInputBuffers();
                    } catch (IllegalStateException e) {
                        Logging.log(Logging.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to get input buffer", e);
                    }
                    videoRenderer = new VideoRenderThread(videoDecoder);
                }
                if (audioReady) {
                    // Mono only for exactly one channel; any other count, for example 6, gets a
                    // stereo track.
                    int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    if (channelCount != 1) {
                        channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                    }
                    // The sink buffer is twice the platform minimum for this rate, channel layout
                    // and 16-bit PCM.
                    int desiredLatency = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 2;

                    Logging.log(Logging.LogLevel.DEBUG, "PlayerThread", "Min Audio Buffer Size SampleRate * ChannelCount * 2 (PCM 16 Bit) * 2: " + sampleRate + " * " + channelCount + " * 4 = " + desiredLatency + "byte => 200 ms Buffer");
                    audioSink = new AudioSink(player, AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, desiredLatency, AudioTrack.MODE_STREAM);
                    audioSink.start();
                    audioDecoder.start();
                    try {
                        audioInputBuffers = audioDecoder.getInputBuffers();
                    } catch (IllegalStateException e) {
                        Logging.log(Logging.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to get intput buffer", e);
                    }
                    audioRenderer = new AudioRenderThread(audioDecoder, audioSink);
                }

                // Main loop
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // Both renderers count from one wall-clock base, now plus bufferTimeMs, with video
                // starting 150 ms after audio. bufferUntil keeps that base for renderers that
                // setSurface creates later.
                long time = System.currentTimeMillis();
                long pretime = time + settings.getBufferTimeMs();
                bufferUntil = pretime;
                if (videoReady && videoRenderer != null) {
                    if (!videoRenderer.isAlive())
                        videoRenderer.startAt(150 + pretime);
                    else
                        videoRenderer.resetTiming(150 + pretime, 0);
                }
                if (audioReady && audioRenderer != null) {
                    audioRenderer.startAt((pretime));
                }
                int streamEnded = 0;
                // H.264 profile of the last SPS seen, kept across frames
                byte profile = 0x00;

                // Packets left from an earlier cycle are dropped before feeding starts.
                videoData.buffer.clear();
                videoData.datasize = 0;
                audioData.buffer.clear();
                audioData.datasize = 0;
                // Each pass checks metadata, then moves at most one video packet and one audio
                // packet into their decoders. streamEnded becomes nonzero on end of stream or error,
                // which ends the loop after the current pass.
                while (!stopRequested && !Thread.interrupted()) {
                    // skipping is read once per pass, so video and audio handling see the same
                    // value even if a pause or seek changes it meanwhile.
                    boolean skipNow = skipping;
                    if (skipNow) {
                        try {
                            // While skipping, no packets are fetched, so the 1 ms sleep keeps the
                            // loop from spinning at full speed.
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Check for metadata
                    if (streamEnded == 0) {
                        // Polled every pass. A changed, non-empty string is parsed as JSON and
                        // each listener is called on this thread under metadataLock. A string that
                        // does not parse passes null to listeners, yet it is still stored.
                        metadataLock.lock();
                        try {
                            String newMetadata = source.GetMetaData();
                            if (newMetadata != null && !newMetadata.equals(getMetadata(player))) {
                                setMetadata(player, newMetadata);
                                if (!getMetadata(player).isEmpty()) {
                                    JSONObject metadataJson = null;
                                    try {
                                        metadataJson = new JSONObject(getMetadata(player));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    for (MetadataListener metadataListener: getMetadataListeners(player)) {
                                        metadataListener.onMetadata(metadataJson);
                                    }
                                }
                            }
                        } finally {
                            metadataLock.unlock();
                        }

                        // Get video
                        videoLock.lock();
                        try {
                            if (videoReady) {

                                // While skipping, a held packet is dropped rather than fed after
                                // the pause or seek.
                                if (skipNow) {
                                    videoData.datasize = 0;
                                }
                                boolean pendingVideo = false;
                                if (videoData.datasize > 0)
                                    pendingVideo = true;
                                // A new packet is fetched only after the previous one was queued,
                                // so a packet waiting for a decoder input buffer is never
                                // overwritten.
                                if (!pendingVideo && !skipNow) {
                                    int dataResult = source.GetData(TrackType.TRACK_VIDEO.value(), videoData);
                                    if (dataResult == 0) {
                                        if (videoData.datasize > 0)
                                            pendingVideo = true;
                                        // Only on the first pass is the packet's own dts recorded
                                        // and the packet rebased to 0; later packets subtract
                                        // timestampOffset.
                                        if (isVideoTimestampPending(player)) {
                                            setFirstVideoTimestamp(player, videoData.dts);
                                            videoData.pts = 0;
                                            videoData.dts = 0;
                                        } else {
                                            videoData.pts -= getTimestampOffset(player);
                                            videoData.dts -= getTimestampOffset(player);
                                        }

                                        // Runs once after the offset is set: the next video
                                        // packet's rebased dts becomes firstTimestamp. The packet
                                        // keeps its data, so with datasize still above 0 it is fed
                                        // on the next pass.
                                        if (isResetPending(player)) {
                                            setResetPending(player, false);
                                            setFirstTimestamp(player, videoData.dts);
                                            Logging.log(Logging.LogLevel.DEBUG, "PlayerThread",
                                                    "Diff between 1 and 2 video frame : " + getFirstTimestamp(player));

                                            pendingVideo = false;
                                        }
                                    } else if (206 == dataResult) {
                                        updatePlayerState(player, PlayerState.STOPPED);
                                        postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_NOT_FOUND);
                                        Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + dataResult + " - " + nanoResults.GetDescription(dataResult));
                                        streamEnded = 1;
                                    } else if (207 == dataResult) {
                                        if (!isSeeking(player)) {
                                            source.ClearAVConfig();
                                            if (!getPlayerState(player).equals(PlayerState.PLAYBACKCOMPLETED)) {
                                                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_PLAYBACKCOMPLETED);
                                            }
                                            updatePlayerState(player, PlayerState.PLAYBACKCOMPLETED);
                                            Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + dataResult + " - " + nanoResults.GetDescription(dataResult));
                                            streamEnded = 1;
                                        }
                                    } else if (dataResult == 10) {
                                        updatePlayerState(player, PlayerState.STOPPED);
                                        postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_ERROR_CONNECT);
                                        Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + dataResult + " - " + nanoResults.GetDescription(dataResult));
                                        fatalError = true;
                                        streamEnded = 1;
                                    }
                                }

                                try {
                                    //Check Frame Type
                                    if (getFrameDroppingMode() != FrameDroppingMode.DROP_NO_FRAMES && pendingVideo && 4 < videoData.datasize) {

                                        int nal_start = videoData.buffer.arrayOffset();
                                        byte[] buf = videoData.buffer.array();

                                        int offset = nal_start;
                                        byte NalRefIdc = 0x00;
                                        byte nalType = 0x00;
                                        for (; offset < nal_start + videoData.datasize - 5; ++offset) {
                                            if (buf[offset] == 0x00 && buf[offset + 1] == 0x00 && 0x01 == buf[offset + 2]) {
                                                // The top three bits of the header byte give
                                                // NalRefIdc, and the low five bits give nalType.
                                                // Example: header 0x41 gives ref 2 and type 1;
                                                // header 0x01 gives ref 0 and type 1, the only case
                                                // that can be dropped.
                                                NalRefIdc = (byte) ((buf[offset + 3] & 0xFFFFFFE0) >> 5);
                                                nalType = (byte) (buf[offset + 3] & 0x0000001F);

                                                if (7 == nalType || 8 == nalType || 5 == nalType) {
                                                    //SPS or PPS or I-Frame.
                                                    if (7 == nalType) {
                                                        // The byte after an SPS header is profile_idc. It is
                                                        // kept in profile for the non-reference checks on
                                                        // later frames.
                                                        profile = buf[offset + 4];
                                                    }
                                                    break;
                                                }
                                                // A type 1 slice with ref 0 is dropped in
                                                // DROP_ALL_UNREFERENCED_FRAMES mode. In
                                                // DROP_UNREFERENCED_P_FRAMES mode it is dropped only
                                                // when the last SPS gave profile 66. Dropping sets
                                                // datasize to 0, so nothing is queued.
                                                if (1 == nalType) {
                                                    if ((NalRefIdc == 0) &&
                                                            ((66 == profile && getFrameDroppingMode() == FrameDroppingMode.DROP_UNREFERENCED_P_FRAMES) || getFrameDroppingMode() == FrameDroppingMode.DROP_ALL_UNREFERENCED_FRAMES)) //Assuming non-b frames are always reference frames
                                                    {
                                                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Drop video data non reference: " + videoData.pts + " , " + videoData.datasize);
                                                        videoData.datasize = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A scan error is logged, and the packet goes on to the
                                    // decoder as it is.
                                    Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "Failed to check frame type: " + videoData.pts + " , " + videoData.datasize);
                                }

                                if (pendingVideo && videoData.datasize > 0) {
                                    // After a reset only a config packet or an I-frame may start
                                    // decoding; any other packet is dropped until one arrives.
                                    if (0 >= frameCount && !videoData.config && videoData.frameType != FrameType.FRAME_I) {
                                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Drop video data after reset: " + videoData.pts + " , " + videoData.datasize);
                                        videoData.datasize = 0;
                                    } else {
                                        if (0 >= frameCount) {
                                            Logging.log(Logging.LogLevel.WARN, "PlayerThread", "First video data after reset: " + videoData.pts + " , " + videoData.datasize);
                                        }

                                        int inIndex = -1;
                                        try {
                                            // The timeout of 1000 is in microseconds. With no free
                                            // input buffer the packet stays in videoData and is
                                            // retried on the next pass; an exception leaves
                                            // inIndex at -1 with the same effect.
                                            inIndex = videoDecoder.dequeueInputBuffer(1000);
                                        } catch (IllegalStateException e) {
                                            Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to dequeue input buffer", e);
                                        }

                                        if (inIndex >= 0) {
                                            ByteBuffer buffer = videoInputBuffers[inIndex];
                                            int data_start = videoData.buffer.arrayOffset();
                                            byte[] buf = videoData.buffer.array();
                                            buffer.clear();
                                            buffer.put(buf, data_start, videoData.datasize);

                                            Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Input Video: " + videoData.pts + " , " + videoData.datasize);
                                            // pts is in ms and MediaCodec takes microseconds,
                                            // hence the factor of 1000.
                                            videoDecoder.queueInputBuffer(inIndex, 0, videoData.datasize, videoData.pts * 1000, 0);
                                            frameCount++;
                                            videoData.datasize = 0;
                                        }
                                    }
                                }
                            }
                        } finally {
                            videoLock.unlock();
                        }

                        // Get Audio
                        audioLock.lock();
                        try {
                            // Same pattern as video, without the frame type scan or the drop after
                            // reset.
                            if (audioReady) {

                                // Skip data
                                if (skipNow) {
                                    audioData.datasize = 0;
                                }
                                boolean pendingData = false;
                                if (audioData.datasize > 0)
                                    pendingData = true;
                                if (!pendingData && !skipNow) {
                                    int dataResult = source.GetData(TrackType.TRACK_AUDIO.value(), audioData);
                                    if (dataResult == 0) {
                                        if (audioData.datasize > 0)
                                            pendingData = true;
                                        // Uses the same pending flag as video, so the first audio
                                        // packet of the first pass is also recorded and rebased to
                                        // 0.
                                        if (isVideoTimestampPending(player)) {
                                            setFirstAudioTimestamp(player, audioData.dts);
                                            audioData.pts = 0;
                                            audioData.dts = 0;
                                        } else {
                                            audioData.pts -= getTimestampOffset(player);
                                            audioData.dts -= getTimestampOffset(player);
                                        }
                                    } else if (206 == dataResult) {
                                        // For codes 206 and 10, the event is posted here only when
                                        // no video track is ready; the state and the loop end are
                                        // set either way.
                                        updatePlayerState(player, PlayerState.STOPPED);
                                        if (!videoReady)
                                            postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_NOT_FOUND);
                                        Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + dataResult + " - " + nanoResults.GetDescription(dataResult));
                                        streamEnded = 1;
                                    } else if (207 == dataResult) {
                                        if (!isSeeking(player)) {
                                            if (!getPlayerState(player).equals(PlayerState.PLAYBACKCOMPLETED)) {
                                                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_PLAYBACKCOMPLETED);
                                            }
                                            updatePlayerState(player, PlayerState.PLAYBACKCOMPLETED);
                                            Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + dataResult + " - " + nanoResults.GetDescription(dataResult));
                                            streamEnded = 1;
                                        }
                                    } else if (dataResult == 10) {
                                        updatePlayerState(player, PlayerState.STOPPED);
                                        if (!videoReady) {
                                            postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_ERROR_CONNECT);
                                        }
                                        Logging.log(Logging.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + dataResult + " - " + nanoResults.GetDescription(dataResult));
                                        fatalError = true;
                                        streamEnded = 1;
                                    }

                                }

                                if (pendingData && audioData.datasize > 0) {

                                    int inIndex = -1;

                                    try {
                                        inIndex = audioDecoder.dequeueInputBuffer(1000);
                                    } catch (IllegalStateException e) {
                                        Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to dequeue input buffer", e);
                                    }

                                    if (inIndex >= 0) {
                                        ByteBuffer buffer = audioInputBuffers[inIndex];
                                        int data_start = audioData.buffer.arrayOffset();
                                        byte[] buf = audioData.buffer.array();
                                        buffer.clear();
                                        buffer.put(buf, data_start + 0, audioData.datasize);

                                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Input Audio: " + audioData.pts + " , " + audioData.datasize);

                                        try {
                                            audioDecoder.queueInputBuffer(inIndex, 0, audioData.datasize, audioData.pts * 1000, 0);
                                        } catch (IllegalStateException e) {
                                            Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to queue input buffer", e);
                                        }
                                        audioData.datasize = 0;
                                    }
                                }
                            }
                        } finally {
                            audioLock.unlock();
                        }
                        // After the first pass the offset is fixed as the smaller first timestamp.
                        // A track with no packet in that pass stays at Long.MAX_VALUE and so does
                        // not win. resetPending then arms the firstTimestamp capture in the video
                        // branch.
                        if (isVideoTimestampPending(player)) {
                            setVideoTimestampPending(player, false);
                            setResetPending(player, true);
                            setTimestampOffset(player, Math.min(getFirstVideoTimestamp(player), getFirstAudioTimestamp(player)));

                            Logging.log(Logging.LogLevel.INFO, "PlayerThread", "First Video timestamp: " + getFirstVideoTimestamp(player) + " ms");
                            Logging.log(Logging.LogLevel.INFO, "PlayerThread", "First Audio timestamp: " + getFirstAudioTimestamp(player) + " ms");
                            Logging.log(Logging.LogLevel.INFO, "PlayerThread", "Timestamp offset: " + getTimestampOffset(player) + " ms");
                        }
                    }
                    if (streamEnded != 0) {
                        break;
                    }
                }
                // free render threads
                if (videoRenderer != null) {
                    if (streamEnded != 0) {
                        videoRenderer.requestDrain();
                    } else {
                        videoRenderer.stopPlayback();
                    }
                    try {
                        videoRenderer.join();
                    } catch (InterruptedException e) {
                        Logging.log(Logging.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to join video render thread", e);
                    }
                    videoRenderer = null;
                }
                if (audioRenderer != null) {
                    if (streamEnded != 0) {
                        audioRenderer.requestDrain();
                    } else {
                        audioRenderer.stopPlayback();
                    }
                    try {
                        audioRenderer.join();
                    } catch (InterruptedException e) {
                        Logging.log(Logging.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to join audio render thread", e);
                    }
                    audioRenderer = null;
                }
                // In endless mode the source survives to the next cycle unless a fatal error
                // occurred. Otherwise it is closed, released and set to null, so the next cycle's
                // Create builds a new one.
                if (!endless || fatalError) {
                    // Close and Release
                    if (source != null) {
                        source.Close();
                        source.Release();
                        source = null;
                    }
                }
                // Release decoder
                releaseVideoDecoder();
                releaseAudioDecoder();

                if (audioSink != null) {
                    audioSink.stop();
                    audioSink.release();
                    audioSink = null;
                }
                if (videoData != null) {
                    videoData.datasize = 0;
                    if (videoData.buffer != null)
                        videoData.buffer.clear();
                }
                if (audioData != null) {
                    audioData.datasize = 0;
                    if (audioData.buffer != null)
                        audioData.buffer.clear();
                }
            } while (endless);
        }

        public final void setResumeTime(long resumeTime) {
            this.resumeTime = resumeTime;
        }

        public final void setBufferUntil(long time) {
            bufferUntil = time;
        }

        private void beginSkip() {
            skipping = true;
        }

        public final void endSkip() {
            skipping = false;
        }

        /**
         * stop and release are tried separately, so a failed stop still releases the codec; audio
         * follows the same steps under audioLock.
         */
        private void releaseVideoDecoder() {
            videoLock.lock();
            try {
                if (videoDecoder != null) {
                    try {
                        videoDecoder.stop();
                    } catch (Exception e) {
                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Failed to stop video decoder");
                    }
                    try {
                        videoDecoder.release();
                    } catch (Exception e) {
                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Failed to release video decoder");
                    }
                    videoDecoder = null;
                }
            } finally {
                videoLock.unlock();
            }
        }

        private void releaseAudioDecoder() {
            audioLock.lock();
            try {
                if (audioDecoder != null) {
                    try {
                        audioDecoder.stop();
                    } catch (Exception e) {
                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Failed to stop audio decoder");
                    }
                    try {
                        audioDecoder.release();
                    } catch (Exception e) {
                        Logging.log(Logging.LogLevel.WARN, "PlayerThread", "Failed to release audio decoder");
                    }
                    audioDecoder = null;
                }
            } finally {
                audioLock.unlock();
            }
        }

        /**
         * GetTrackFormat fills videoFormat and videoData, and a result of 0 means the track is
         * known. Any non-zero result goes back unchanged to the wait loop.
         */
        private int configureVideoDecoder() {


            int res = source.GetTrackFormat(TrackType.TRACK_VIDEO.value(), videoFormat, videoData);
            if (res == 0) {
                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                try {
                    // Configured with the current surface but started later in run(). A codec
                    // error returns 8, track not available, and videoReady stays false.
                    videoDecoder = MediaCodec.createDecoderByType(mime);
                    videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

                    videoDecoder.configure(videoFormat, surface, null, 0);
                    videoReady = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    res = 8;
                }
            }
            return res;
        }

        /**
         * Reads the rate and channel count from the format. If GetTrackFormat also put bytes into
         * audioData, they are copied into csd-0 as codec-specific data, and the decoder is
         * configured without a surface.
         */
        private int configureAudioDecoder() {

            int res = source.GetTrackFormat(TrackType.TRACK_AUDIO.value(), audioFormat, audioData);
            if (res == 0) {
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                if (audioData.datasize > 0) {
                    // A separate buffer is allocated and filled, so the format holds its own copy
                    // rather than audioData's buffer, which is reused for packets.
                    ByteBuffer csd0 = ByteBuffer.allocate(audioData.datasize);
                    csd0.clear();

                    int data_start = audioData.buffer.arrayOffset();
                    byte[] buf = audioData.buffer.array();
                    csd0.put(buf, data_start, audioData.datasize);
                    // rewind sets the position back to 0, so the codec reads csd-0 from its first
                    // byte.
                    csd0.rewind();
                    audioFormat.setByteBuffer("csd-0", csd0);
                }

                try {
                    audioDecoder = MediaCodec.createDecoderByType(mime);
                    audioDecoder.configure(audioFormat, null, null, 0);
                    audioReady = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    res = 8;
                }
            }
            return res;
        }

        /**
         * Created by seekPlaybackTo for each accepted seek; its work runs off the caller's thread.
         */
        public class Seek extends AsyncTask<Integer, Void, Boolean> {
            public Seek() {
            }

            /**
             * Seeks the source, flushes both decoders and restarts the renderer clocks at now +
             * bufferTimeMs with the target as offset, as resumePlayback does. Skipping ends even when
             * Seek fails. The result is true only when Seek returned 0.
             */
            @Override
            public Boolean doInBackground(Integer[] params) {
                int timestamp = params[0];

                if (source != null) {
                    // Both decoders are flushed whatever Seek returns, so no data from before the
                    // seek is decoded.
                    int res = source.Seek(timestamp);

                    videoLock.lock();
                    try {
                        if (videoDecoder != null) {
                            try {
                                videoDecoder.flush();
                            } catch (IllegalStateException e) {
                                Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to flush video decoder", e);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoLock.unlock();
                    }
                    if (audioDecoder != null) {
                        try {
                            audioDecoder.flush();
                        } catch (IllegalStateException e) {
                            Logging.log(Logging.LogLevel.WARN, Seek.class.getCanonicalName(), "Wasn't able to flush audio decoder", e);
                        }
                    }
                    long time = System.currentTimeMillis();
                    int pretime = settings.getBufferTimeMs();
                    
                    // bufferUntil and resumeTime take the new base and position for any renderer
                    // that setSurface creates later. Example: seeking to 30000 with bufferTimeMs
                    // 1000 at wall time N gives audio base N + 1000 and offset 30000, so audio
                    // with pts 30000 plays at about N + 1000 + firstTimestamp.
                    setBufferUntil(time + pretime);
                    setResumeTime(timestamp);
                    if (videoRenderer != null)
                        videoRenderer.resetTiming(time + pretime + 150, timestamp);
                    if (audioRenderer != null)
                        audioRenderer.resetTiming(time + pretime, timestamp);
                    endSkip();
                    if (res == 0)
                        return true;
                }
                return false;
            }
        }
    }

    /**
     * Pulls decoded frames from one decoder and releases each to the surface at its presentation
     * time. Pause, drain and stop are flags that its loop reads, and resetTiming moves its clock.
     */
    public final class VideoRenderThread extends Thread {
        public NanostreamPlayerImpl player;
        public MediaCodec decoder = null;
        public boolean stopRequested = false;
        public boolean drainRequested = false;
        /**
         * Wall-clock ms at which stream time offsetMs is due.
         */
        public long baseTime = 0;
        public int positionMs = 0;
        public long offsetMs = 0;
        public Boolean paused = false;
        /**
         * False when there is no surface; frames are then released without rendering.
         */
        public Boolean renderFrames = true;

        public VideoRenderThread(MediaCodec decoder) {
            player = NanostreamPlayerImpl.this;
            this.decoder = decoder;
        }

        /**
         * Sets the base before start, so the first frame is already timed against it; like any
         * Thread, it cannot be started twice.
         */
        public final void startAt(long baseTimeNew) {
            baseTime = baseTimeNew;
            this.start();
        }

        public final void setOffset(long offset) {
            offsetMs = offset;
        }

        public final void setRenderFrames(boolean value) {
            renderFrames = value;
        }

        public final void stopPlayback() {
            stopRequested = true;
        }

        public final void requestDrain() {
            drainRequested = true;
        }

        public final int getPositionMs() {
            return positionMs;
        }

        public final void pausePlayback() {
            paused = true;
        }

        /**
         * Also unpauses, so each reset lets playback continue from the new offset.
         */
        public final void resetTiming(long baseTimeNew, long offset) {
            baseTime = baseTimeNew;
            offsetMs = offset;
            paused = false;
        }

        @Override
        public final void run() {
            // The output buffers are not kept; releasing a frame to the surface needs only its
            // index.
            decoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!stopRequested && !Thread.interrupted()) {
                int outIndex = -1;
                try {
                    // The timeout is 1000 µs. An IllegalStateException leaves outIndex at -1, the
                    // value of INFO_TRY_AGAIN_LATER, so it is handled as no output.
                    outIndex = decoder.dequeueOutputBuffer(info, 1000);
                } catch (IllegalStateException e) {
                    Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to dequeue output buffer", e);
                }
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Logging.log(Logging.LogLevel.DEBUG, "RenderThreadVideo", "INFO_OUTPUT_BUFFERS_CHANGED");

                        decoder.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Logging.log(Logging.LogLevel.DEBUG, "RenderThreadVideo", "New format " + decoder.getOutputFormat());
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        // A drain ends at the first empty poll after requestDrain.
                        if (drainRequested)
                            stopRequested = true;
                        break;
                    default:
                        Logging.log(Logging.LogLevel.WARN, "RenderThreadVideo", "Output Video:  " + info.presentationTimeUs / 1000);

                        // Updated before the wait, so the position is the newest dequeued frame
                        // rather than the one on screen.
                        positionMs = (int) (info.presentationTimeUs / 1000);

                        // Waits while the frame's time is ahead of now - baseTime + offsetMs -
                        // firstTimestamp. Example: base B, offset 0 and firstTimestamp 40 release
                        // a frame at 1000 ms at B + 1040. A pause or stop ends the wait early.
                        while (!stopRequested && !paused && (info.presentationTimeUs / 1000 > (System.currentTimeMillis() - baseTime + offsetMs - getFirstTimestamp(player)))) {
                            try {
                                sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        try {
                            // The first buffer released after a seek, buffering or resume switches
                            // the state to STARTED, posts it and clears seeking, which lets
                            // seekPlaybackTo accept the next seek.
                            if (!paused && (getPlayerState(player).equals(PlayerState.SEEKING) ||
                                    getPlayerState(player).equals(PlayerState.BUFFERING) ||
                                    getPlayerState(player).equals(PlayerState.PAUSED))) {
                                setPlayerState(player, PlayerState.STARTED);
                                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_STARTED);
                                setSeeking(player, false);
                            }
                            // While paused, the frame is released without rendering.
                            decoder.releaseOutputBuffer(outIndex, renderFrames && !paused);
                        } catch (IllegalStateException e) {
                            Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to release output buffer", e);
                        }
                        break;
                }
                // While paused the thread idles in 10 ms steps until resetTiming or a stop ends
                // the pause.
                while (!stopRequested && paused) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // The end-of-stream flag ends the thread even without a stop or drain request.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logging.log(Logging.LogLevel.DEBUG, "RenderThreadVideo", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }

            }
        }
    }

    /**
     * Pulls PCM from one decoder and writes it to the AudioSink, pacing itself against the same
     * kind of clock as video, with the same pause, drain and stop flags.
     */
    public final class AudioRenderThread extends Thread {
        public NanostreamPlayerImpl player;
        public MediaCodec decoder = null;
        public AudioSink audioSink = null;
        public boolean stopRequested = false;
        public boolean drainRequested = false;
        public long baseTime = 0;
        public long offsetMs = 0;
        public Boolean paused = false;
        public int positionMs = 0;

        public AudioRenderThread(MediaCodec decoder, AudioSink audioSink) {
            player = NanostreamPlayerImpl.this;
            this.decoder = decoder;
            this.audioSink = audioSink;
        }

        public final void startAt(long baseTimeNew) {
            baseTime = baseTimeNew;
            start();
        }

        public final void stopPlayback() {
            stopRequested = true;
        }

        public final void requestDrain() {
            drainRequested = true;
        }

        public final int getPositionMs() {
            return positionMs;
        }

        public final void pausePlayback() {
            paused = true;
        }

        public final void resetTiming(long baseTimeNew, long offset) {
            baseTime = baseTimeNew;
            offsetMs = offset;
            paused = false;
        }

        @Override
        public final void run() {
            // Unlike video, the output buffers are kept and replaced on
            // INFO_OUTPUT_BUFFERS_CHANGED, because the PCM bytes are read from them.
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            while (!stopRequested && !Thread.interrupted()) {
                int outIndex = -1;
                try {
                    outIndex = decoder.dequeueOutputBuffer(info, 1000);
                } catch (IllegalStateException e) {
                    Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to dequeue output buffer", e);
                }

                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Logging.log(Logging.LogLevel.DEBUG, "RenderThreadAudio", "INFO_OUTPUT_BUFFERS_CHANGED");
                        outputBuffers = decoder.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat format = decoder.getOutputFormat();
                        Logging.log(Logging.LogLevel.INFO, "RenderThreadAudio", "New audio format " + format);
                        if (format != null) {
                            // The sink gets the decoder's actual output format; a null format is
                            // only logged.
                            audioSink.setFormat(format);
                        } else {
                            Logging.log(Logging.LogLevel.ERROR, "RenderThreadAudio", "New audio format null");
                        }
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        if (drainRequested)
                            stopRequested = true;
                        break;
                    default:
                        ByteBuffer buf = outputBuffers[outIndex];
                        Logging.log(Logging.LogLevel.WARN, "RenderThreadAudio", "Output Audio: " + info.presentationTimeUs / 1000);
                        positionMs = (int) (info.presentationTimeUs / 1000);
                        // PCM is copied out and written before the timing wait, so the sink gets
                        // data ahead of its due time; the wait only slows how fast further output
                        // is taken.
                        byte[] mData = new byte[info.size];
                        buf.get(mData);
                        buf.clear();

                        if (mData.length > 0) {
                            audioSink.write(mData, 0, mData.length);
                        }

                        // Same rule as video, with a base 150 ms earlier: wait while pts exceeds
                        // now - baseTime - firstTimestamp + offsetMs.
                        while (!stopRequested && !paused && (info.presentationTimeUs / 1000 > (System.currentTimeMillis() - baseTime - getFirstTimestamp(player) + offsetMs))) {
                            try {
                                sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        try {
                            if (!paused && (getPlayerState(player).equals(PlayerState.SEEKING) ||
                                    getPlayerState(player).equals(PlayerState.BUFFERING) ||
                                    getPlayerState(player).equals(PlayerState.PAUSED))) {
                                setPlayerState(player, PlayerState.STARTED);
                                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_STARTED);
                                setSeeking(player, false);
                            }

                            // Released without rendering, since audio has no surface and the data
                            // was already copied.
                            decoder.releaseOutputBuffer(outIndex, false);
                        } catch (IllegalStateException e) {
                            Logging.log(Logging.LogLevel.WARN, this.getClass().getCanonicalName(), "Wasn't able to release output buffer", e);
                        }

                        break;
                }
                while (!stopRequested && paused) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logging.log(Logging.LogLevel.DEBUG, "RenderThreadAudio", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            }
        }
    }

    /**
     * Events go out on the posting thread, and nothing is posted when no listener is set.
     */
    private void postEvent(int type, int code) {
        if (playerEventListener != null) {
            playerEventListener.onPlayerEvent(new NanostreamEvent(type, code), this);
        }
    }

    /**
     * Sets the PlayerEventListener for this player. Usually the Listener is
     * implemented in a separate activity or fragment. It enables the activity
     * to be notified of various events.
     *
     * @param playerEventListener The PlayerEventListener used for events.
     */
    public void setPlayerEventListener(NanostreamPlayer.PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    /**
     * Adds a listener for ID3 metadata.
     *
     * @param metadataListener A NanoStreamPlayer.MetadataListener
     */
    public void addMetaDataListener(MetadataListener metadataListener) {
        // A listener added twice is called twice per change; remove drops one registration.
        metadataListeners.add(metadataListener);
    }

    /**
     * Removes a listener for ID3 metadata.
     *
     * @param metadataListener A NanoStreamPlayer.MetadataListener
     */
    @Override
    public void removeMetaDataListener(NanostreamPlayer.MetadataListener metadataListener) {
        metadataListeners.remove(metadataListener);
    }

    /**
     * Sets the current playback context object.
     *
     * @param context The playback context object
     */
    public void setContext(Object context) {
        this.context = context;
    }

    /**
     * Gets the current playback context object.
     *
     * @return The current playback context object
     */
    public Object getContext() {
        return context;
    }

    /**
     * States whether this player supports prepare()
     *
     * @return true if it does, false if it does not
     */
    public Boolean canPrepare() {
        return false;
    }

    /**
     * States whether this player supports prepareAsync()
     *
     * @return true if it does, false if it does not
     */
    public Boolean canPrepareAsync() {
        return false;
    }

    /**
     * States whether this player can be paused
     *
     * @return always true
     */
    public boolean canPause() {
        return true;
    }

    /**
     * States whether the player supports seeking forwards
     *
     * @return true if it can, false if not
     */
    public boolean canSeekForward() {
        // Seek support comes from the source once a track was found. Before that, or without a
        // thread, it is false; backward seeking reports the same value.
        boolean result = false;
        if (playerThread != null) {
            result = playerThread.isSeekable();
        }
        return result;
    }

    /**
     * States whether the player supports seeking backwards
     *
     * @return true if it can, false if not
     */
    public boolean canSeekBackward() {
        boolean result = false;
        if (playerThread != null) {
            result = playerThread.isSeekable();
        }
        return result;
    }

    /**
     * @return Gets the ID of the AudioSession, 0 if unknown
     */
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * @return Gets the percentage corresponding to the portion of video which has been buffered
     */
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Gets the current consumption and eventually rendering position
     *
     * @return Current position in ms
     */
    public int getCurrentPosition() {
        int position = 0;
        if (playerThread != null) {
            // Gives the last renderer position while a thread exists, and 0 without one.
            position = playerThread.getPositionMs();
        }
        return position;
    }

    /**
     * Gets the duration of content which is being played back
     *
     * @return Duration in ms
     */
    public int getDuration() {
        // Set from the source's GetDuration once a track is found, and reset to 0 by setSettings.
        return (int) duration;
    }

    /**
     * Returns the format of the currently playing video
     * @return the current video format
     */
    public MediaFormat getVideoFormat() {
        return this.videoFormat;
    }

    /**
     * Returns the format of the audio stream
     * @return the current audio format
     */
    public MediaFormat getAudioFormat() {
        return this.audioFormat;
    }

    /**
     * @return true if the playback thread is running, false otherwise
     */
    public boolean isPlaying() {
        // True while the thread runs, which includes pause, buffering and endless retries.
        return (playerThread != null && playerThread.isAlive());
    }

    /**
     * Toggles between pause and resume if the stream supports pausing, otherwise stops the playback.
     */
    public void pause() {
        // With pause support this toggles between pausePlayback and resumePlayback. Without it the player stops
        // and posts stop events. With no thread it stops without events.
        if (playerThread != null) {
            if (playerThread.isPauseSupported()) {
                if (!paused) {
                    playerThread.pausePlayback();
                    paused = true;
                    return;
                }
                playerThread.resumePlayback();
                paused = false;
                return;
            }
            stop(false);
            return;
        }
        stop(true);
    }

    /**
     * Closes the player so it can be reconfigured in a way it cannot be at the moment
     */
    public void close() {
        // After close, start throws until setSettings is called again.
        stop(true);
        state = PlayerState.IDLE;
    }

    /**
     * Stops and releases the player.
     */
    public void release() {
        close();

        playerSettings = null;
        // Only the event listener is cleared; metadata listeners stay registered.
        playerEventListener = null;
        playerThread = null;
        state = PlayerState.IDLE;
    }

    /**
     * Seeks to a point in time. If you can fake seeking by combining pause and start (optional)
     * do so. You can include the notification for this. Keep in mind that this does not necessarily
     * have to work. Make sure to double-check whether the Player can seek!
     *
     * @param timestamp Timestamp in ms
     */
    public void seekTo(final int timestamp) {
        if (playerThread != null) {
            playerThread.seekPlaybackTo(timestamp);
        }
    }

    /**
     * Set the volume of the current audio playback.
     *
     * @param volume The volume in percent from 0 to 100.
     */
    public void setAudioVolume(int volume) {
        this.audioVolume = volume;
    }

    /**
     * Get the current volume of the audio playback.
     *
     * @return The volume in percent from 0 to 100.
     */
    public int getAudioVolume() {
        return audioVolume;
    }

    /**
     * Do preparation work for playback. Only needed when state is INITIALIZED. After this, you can start()
     */
    public void prepare() {

    }

    /**
     * Do preparation work for playback. Only needed when state is INITIALIZED. After preparation is complete, the player should notify to update it's state.
     * After this, you can start() (maybe not immediately related to the lifecycle though
     */
    public void prepareAsync() {

    }

    /**
     * Starts the playback. It should not act on paused or other states, as the play() methods doesn't support this.
     * However, it can be useful for preparing the start of the playback.
     */
    public void start() throws IllegalStateException {
        // Only setSettings moves the state from IDLE to INITIALIZED, so start needs settings
        // first.
        if (state.equals(PlayerState.IDLE)) {
            throw new IllegalStateException("No surface available!");
        }

        // Timestamp rebasing starts over for the new thread.
        videoTimestampPending = true;
        timestampOffset = 0;
        firstVideoTimestamp = Long.MAX_VALUE;
        firstAudioTimestamp = Long.MAX_VALUE;

        // Any running thread is stopped without events and joined first.
        stop(true);
        playerThread = new PlayerThread(surface, playerSettings);
        if (playerThread != null && !playerThread.isAlive()) {
            // BUFFERING is set before the thread runs, so a thread that stops at once ends STOPPED
            state = PlayerState.BUFFERING;
            postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_BUFFERING);
            playerThread.start();
        }
    }

    /**
     * Stops the playback
     */
    public void stop() {
        stop(false);
    }

    /**
     * feedback true suppresses the stopping and stopped events. Returns without joining when the
     * state is already STOPPING, or STOPPED with the playback thread ended; a thread that set
     * STOPPED itself and runs on in endless mode is still stopped. join blocks until run() has
     * released the source and the decoders.
     */
    public void stop(boolean feedback) {
        if (playerThread != null) {
            if (getState().equals(PlayerState.STOPPING) || (getState().equals(PlayerState.STOPPED) && !playerThread.isAlive()))
                return;
            state = PlayerState.STOPPING;
            if (!feedback)
                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_STOPPING);
            // requestStop also clears endless, so run returns after its current cycle and the join
            // finishes.
            playerThread.requestStop();
            try {
                playerThread.join();
                // If the join is interrupted the thread reference stays, yet the state still
                // becomes STOPPED.
                playerThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = PlayerState.STOPPED;
            if (!feedback) {
                postEvent(NanostreamEvent.TYPE_RTMP_STATUS, NanostreamEvent.CODE_STREAM_STOPPED);
            }
        } else {
            state = PlayerState.STOPPED;
        }
    }

    /**
     * Sets the settings for this player.
     *
     * @param playerSettings The settings to copy into this player
     */
    public void setSettings(NanostreamPlayer.PlayerSettings playerSettings) {
        // Resets the outer object's per-stream state, not that of a running thread; INITIALIZED is
        // what start requires.
        state = PlayerState.INITIALIZED;
        duration = 0;
        paused = false;
        seeking = false;
        this.videoFormat = null;
        this.audioFormat = null;
        videoTimestampPending = true;
        timestampOffset = 0;
        firstTimestamp = 0;
        this.playerSettings.copy(playerSettings);
    }

    /**
     * Gets the current usage state of the player. If it doesn't have any other states, check the enum if there is some you are missing.
     *
     * @return The state associated with this player
     */
    public PlayerState getState() {
        return state;
    }

    /**
     * Gets the current usage settings of the player. The actual settings should not be made available for other players.
     *
     * @return Settings associated with this player.
     */
    public PlayerSettings getSettings() {
        // Returns a new PlayerSettings built from the live one instead of the live object.
        return new PlayerSettings(this.playerSettings);
    }

    /**
     * Called whenever the surface used for rendering changes
     *
     * @param surface The surface used for rendering
     * @param width Width of the surface
     * @param height Height of the surface
     */
    @Override
    public void surfaceChanged(Surface surface, int width, int height) {
        surfaceLock.lock();
        try {
            Logging.log(Logging.LogLevel.INFO, "NanostreamPlayer", "surfaceChanged: " + width + "x" + height);
            this.surface = surface;
            // The playback thread ignores the same surface again, so a size-only change keeps the
            // decoder running.
            if (playerThread != null)
                playerThread.setSurface(this.surface);
        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * Called when the surface used for rendering was created
     *
     * @param surface The surface
     */
    @Override
    public void surfaceCreated(Surface surface) {
        surfaceLock.lock();
        try {
            Logging.log(Logging.LogLevel.INFO, "NanostreamPlayer", "surfaceCreated");
            // Only stores the surface; a running thread gets it through surfaceChanged.
            this.surface = surface;
        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * Called when the surface used for rendering was destroyed
     *
     * @param surface The surface
     */
    @Override
    public void surfaceDestroyed(Surface surface) {
        surfaceLock.lock();
        try {
            Logging.log(Logging.LogLevel.INFO, "NanostreamPlayer", "surfaceDestroyed");

            this.surface = null;
            if (playerThread != null)
                playerThread.setSurface(null);
        } finally {
            surfaceLock.unlock();
        }
    }

    @Override
    public void setLogSettings(Logging.LogSettings settings) {
        this.logSettings = settings;
        if (logSettings != null) {
            // The native part of these settings is read when run creates a source, so a change
            // applies from the next Create.
            Logging.setApplicationLogLevel(logSettings.getLevel());
            Logging.enableLog(logSettings.getRotationCount());
        }
    }

    public NanostreamPlayerImpl() {
        super();
        setPlayerEventListener(null);
        setContext(null);
        // Stored only; the default volume is 80.
        setAudioVolume(80);
        surfaceLock = new ReentrantLock();
        videoTimestampPending = true;
        timestampOffset = 0;
        firstTimestamp = 0;

        // Listeners may be added or removed while the playback thread walks the list
        metadataListeners = new CopyOnWriteArrayList<>();
        metadata = "";
    }

    /**
     * These static accessors take the player explicitly; the inner thread classes use them for
     * shared playback state. They read and write the fields without locking, and each setter
     * returns the value it set.
     */
    public static long getTimestampOffset(NanostreamPlayerImpl player) {
        return player.timestampOffset;
    }

    public static long getFirstTimestamp(NanostreamPlayerImpl player) {
        return player.firstTimestamp;
    }

    public static long getFirstVideoTimestamp(NanostreamPlayerImpl player) {
        return player.firstVideoTimestamp;
    }

    public static long getFirstAudioTimestamp(NanostreamPlayerImpl player) {
        return player.firstAudioTimestamp;
    }

    public static long setTimestampOffset(NanostreamPlayerImpl player, long timestampOffset) {
        player.timestampOffset = timestampOffset;
        return timestampOffset;
    }

    public static long setDuration(NanostreamPlayerImpl player, long duration) {
        player.duration = duration;
        return duration;
    }

    public static long setFirstVideoTimestamp(NanostreamPlayerImpl player, long timestamp) {
        player.firstVideoTimestamp = timestamp;
        return timestamp;
    }

    public static long setFirstTimestamp(NanostreamPlayerImpl player, long timestamp) {
        player.firstTimestamp = timestamp;
        return timestamp;
    }

    public static long setFirstAudioTimestamp(NanostreamPlayerImpl player, long timestamp) {
        player.firstAudioTimestamp = timestamp;
        return timestamp;
    }

    public static MediaFormat getVideoFormatField(NanostreamPlayerImpl player) {
        return player.videoFormat;
    }

    public static MediaFormat getAudioFormatField(NanostreamPlayerImpl player) {
        return player.audioFormat;
    }

    public static MediaFormat setVideoFormat(NanostreamPlayerImpl player, MediaFormat format) {
        player.videoFormat = format;
        return format;
    }

    public static MediaFormat setAudioFormat(NanostreamPlayerImpl player, MediaFormat format) {
        player.audioFormat = format;
        return format;
    }

    public static Boolean isVideoTimestampPending(NanostreamPlayerImpl player) {
        return player.videoTimestampPending;
    }

    public static Boolean isSeeking(NanostreamPlayerImpl player) {
        return player.seeking;
    }

    public static Boolean setVideoTimestampPending(NanostreamPlayerImpl player, Boolean pending) {
        player.videoTimestampPending = pending;
        return pending;
    }

    public static Boolean setSeeking(NanostreamPlayerImpl player, Boolean seeking) {
        player.seeking = seeking;
        return seeking;
    }

    public static String getMetadata(NanostreamPlayerImpl player) {
        return player.metadata;
    }

    public static String setMetadata(NanostreamPlayerImpl player, String metadata) {
        player.metadata = metadata;
        return metadata;
    }

    public static List<MetadataListener> getMetadataListeners(NanostreamPlayerImpl player) {
        return player.metadataListeners;
    }

    public static Logging.LogSettings getLogSettings(NanostreamPlayerImpl player) {
        return player.logSettings;
    }

    public static PlayerState getPlayerState(NanostreamPlayerImpl player) {
        return player.state;
    }

    public static PlayerState setPlayerState(NanostreamPlayerImpl player, PlayerState state) {
        player.state = state;
        return state;
    }

    /**
     * Same effect as setPlayerState, without returning the state.
     */
    public static void updatePlayerState(NanostreamPlayerImpl player, PlayerState state) {
        player.state = state;
    }

    public static boolean isResetPending(NanostreamPlayerImpl player) {
        return player.resetPending;
    }

    public static boolean setResetPending(NanostreamPlayerImpl player, boolean resetPending) {
        player.resetPending = resetPending;
        return resetPending;
    }
}
