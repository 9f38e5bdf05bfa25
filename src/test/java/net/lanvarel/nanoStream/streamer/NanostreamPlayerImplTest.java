/*
 * Tests NanostreamPlayerImpl, its Logging levels and the descriptions that NanostreamEvent gives.
 * The player test configures a stream with a license the player refuses, starts it on a surface,
 * and polls until it stops, then checks that the listener got exactly one event of the refusal
 * type. Logging levels and loggers are global state. resetLogging therefore turns logging back on
 * at the VERBOSE level after every test, and the logging test puts the original INFO and ERROR
 * loggers back in a finally block.
 */
package net.lanvarel.nanoStream.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NanostreamPlayerImplTest {

    @After
    public void resetLogging() {
        Logging.enableLog(1);
        Logging.setApplicationLogLevel(Logging.LogLevel.VERBOSE);
    }

    @Test
    public void refusedLicenceIsReportedOnceAndThePlayerEndsStopped() throws Exception {
        NanostreamPlayerImpl player = new NanostreamPlayerImpl();
        // The listener fills this list while the test thread polls the player, so the list is
        // synchronized.
        List<NanostreamEvent> events = Collections.synchronizedList(new ArrayList<>());
        player.setPlayerEventListener((event, p) -> events.add(event));

        NanostreamPlayer.PlayerSettings settings = player.getSettings();
        settings.setUrl("rtmp://127.0.0.1/live");
        settings.setStreamname("artist");
        settings.setLicense("no-key");
        settings.setTrackTimeout(200);
        // setStreamPlayback(false, false) is refused: it answers false and leaves both video and
        // audio playback on, as the copy shows below.
        assertFalse(settings.setStreamPlayback(false, false));
        player.setSettings(settings);
        assertEquals(NanostreamPlayer.PlayerState.INITIALIZED, player.getState());
        NanostreamPlayer.PlayerSettings copy = player.getSettings();
        // getSettings answers a separate copy, not the object that was passed to setSettings.
        assertNotSame(settings, copy);
        assertEquals("artist", copy.getStreamname());
        assertTrue(copy.getVideoPlayback() && copy.getAudioPlayback());

        player.surfaceCreated(new Surface(new SurfaceTexture(0)));
        player.start();
        // Polls for up to ten seconds until the player is neither playing nor in any state but
        // STOPPED. The asserts below fail if that never happens.
        long until = System.currentTimeMillis() + 10_000;
        while ((player.isPlaying() || player.getState() != NanostreamPlayer.PlayerState.STOPPED)
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertFalse(player.isPlaying());
        assertEquals(NanostreamPlayer.PlayerState.STOPPED, player.getState());

        List<NanostreamEvent> refusals = new ArrayList<>();
        for (NanostreamEvent event : events) {
            if (event.GetType() == 3) refusals.add(event);
        }
        assertEquals(1, refusals.size());
        assertEquals(1, refusals.get(0).GetCode());
        assertEquals("License not valid", refusals.get(0).GetDescription());
    }

    @Test
    public void logLevelsFilterWhatIsLogged() {
        List<String> seen = new ArrayList<>();
        Logging.LogLevel.Logger recorder = new Logging.LogLevel.Logger() {
            public int log(String tag, String msg) { seen.add(msg); return 0; }
            public int log(String tag, String msg, Throwable tr) { seen.add(msg); return 0; }
        };
        // The original loggers are kept so that the finally block can restore them, since every
        // test shares these levels.
        Logging.LogLevel.Logger info = Logging.LogLevel.INFO.logger, error = Logging.LogLevel.ERROR.logger;
        Logging.LogLevel.INFO.setLogger(recorder);
        Logging.LogLevel.ERROR.setLogger(recorder);
        try {
            // At level WARN, the INFO message is dropped and the ERROR message passes. After
            // enableLog(0) even ERROR is dropped, so only one message is recorded.
            Logging.setApplicationLogLevel(Logging.LogLevel.WARN);
            Logging.log(Logging.LogLevel.INFO, "t", "info");
            Logging.log(Logging.LogLevel.ERROR, "t", "error");
            Logging.enableLog(0);
            Logging.log(Logging.LogLevel.ERROR, "t", "off");
        } finally {
            Logging.LogLevel.INFO.setLogger(info);
            Logging.LogLevel.ERROR.setLogger(error);
        }
        assertEquals(Collections.singletonList("error"), seen);
    }

    @Test
    public void eventsDescribeThemselves() {
        // A description is looked up from both the event type and the code, and an unknown code
        // answers a fixed fallback text instead of failing.
        assertEquals("Stream not found", new NanostreamEvent(0, 6).GetDescription());
        assertEquals("Unknown Event Status", new NanostreamEvent(0, 99).GetDescription());
        assertEquals("End of stream", new NanostreamEvent(3, 207).GetDescription());
    }
}
