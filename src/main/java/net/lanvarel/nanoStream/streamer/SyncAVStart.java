/*
 * Records when audio and video capture started and reports the stream's start time, depending on
 * whether the stream carries audio, video or both. The video start time is set only once until
 * clearStartTime zeroes both times; both of these steps run under the shared lock.
 */
package net.lanvarel.nanoStream.streamer;

import java.util.concurrent.locks.ReentrantLock;

public class SyncAVStart
{
    public enum StreamType {
        AV(0),
        AudioOnly(1),
        VideoOnly(2);

        StreamType(int value) {}
    }

    public StreamType streamType = StreamType.AV;

	public boolean audioDataAvailable = false;
	public boolean videoDataAvailable = false;

    public long audioStartTime = 0;
    public long videoStartTime = 0;

    public ReentrantLock lock = new ReentrantLock();

	/**
	 * Unlike setStartTimeVideo, this overwrites the time on every call and does not take the lock.
	 */
	public void setStartTimeAudio()
    {
		audioStartTime = System.currentTimeMillis();
	}

    public void setStartTimeVideo()
    {
        lock.lock();
        try
        {
            if (0 == videoStartTime) // ignore any subsequent video start time resets
            {
                videoStartTime = System.currentTimeMillis();
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Zeroing both times lets the next setStartTimeVideo record a new time, because that method
     * writes only while videoStartTime is 0.
     */
    public void clearStartTime()
    {
        lock.lock();
        try
        {
            audioStartTime = 0;
            videoStartTime = 0;
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean isAudioDataAvailable() {
        return audioDataAvailable;
    }

    public void setAudioDataAvailable(boolean audioDataAvailable) {
        this.audioDataAvailable = audioDataAvailable;
    }

    public boolean isVideoDataAvailable() {
        return videoDataAvailable;
    }

    public void setVideoDataAvailable(boolean videoDataAvailable) {
        this.videoDataAvailable = videoDataAvailable;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    /**
     * In AV mode a side that is not yet set counts as 0, so the minimum stays 0 until both are
     * set. For example, video at 1500 with audio at 0 returns 0.
     */
    public long getStartTime() {
        switch(streamType) {
            case AV: return Math.min(videoStartTime, audioStartTime);
            case VideoOnly: return videoStartTime;
            case AudioOnly: return audioStartTime;
        }

        // None of the three constants reaches this line; it repeats the AV result.
        return Math.min(videoStartTime, audioStartTime);
    }
}
