/*
 * Tests VPlayer end to end through VPlayerViewer against a held: URL protocol. It serves 100
 * random 18-byte frames and stops giving bytes at limit until limit is raised. Each test opens a
 * player, drives it through its buttons or mouse events, and polls with await for the state the
 * streaming threads reach. close raises limit first, so no reader stays blocked, then stops the
 * player and disposes of the frame. Expected counts follow from 240 u-law bytes for each 18-byte
 * frame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VPlayerTest {
    static final int FRAMES = 100;
    static final byte[] stream = new byte[18 * FRAMES];
    // how many bytes of the stream a "held:" URL gives before it waits
    static volatile int limit;

    static {
        new Random(3).nextBytes(stream);
        // The factory can be set only once per JVM, hence the static block; returning null for
        // other protocols keeps their default handlers, so file: URLs still work.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("held") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    public void connect() {
                    }

                    public int getContentLength() {
                        return stream.length;
                    }

                    public InputStream getInputStream() {
                        return new InputStream() {
                            int position;

                            public int read() {
                                // Polls every 5 ms while the stream is held at limit; raising
                                // limit, or reaching the stream's end, lets it go on.
                                while (position >= limit && position < stream.length) {
                                    pause(5);
                                }
                                return position < stream.length ? stream[position++] & 255 : -1;
                            }
                        };
                    }
                };
            }
        });
    }

    VPlayerViewer viewer;
    VPlayer player;

    VPlayer open(String file, int heldAt) {
        limit = heldAt;
        viewer = new VPlayerViewer(new String[] {"=" + file});
        player = viewer.player;
        return player;
    }

    @AfterEach
    void close() {
        limit = stream.length;
        player.stop();
        viewer.frame.dispose();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        // Polls every 5 ms and fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); pause(5)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
        }
    }

    // Plays until the held stream has given the frames before heldAt.
    void playUntilHeld() {
        player.PLAYBACK();
        // When held at 18 * 20 bytes, limit / 18 * 240 is the 4800 u-law bytes of 20 frames.
        await("the held frames played", () -> player.streamer != null && player.streamer.smallBuffer != null
                && player.streamer.smallBuffer.played == limit / 18 * 240);
    }

    int trackEnd() {
        return player.seekStartX + player.seekWidth - 4;
    }

    @Test
    void playsTheStreamToItsEnd() {
        File played = new File("target/played.raw");
        played.delete();
        open("held:sample", stream.length).PLAYBACK();
        await("finished", () -> player.streamer != null && player.streamer.smallBuffer != null && player.streamer.smallBuffer.finished);
        // The knob ends at the track's end, seekStartX + seekWidth - 4.
        assertEquals(trackEnd(), player.knob.getPos());
        assertEquals(FRAMES * 30.0 / 990, player.time, 0.001);
        // 100 frames of 240 bytes each make 24000 bytes.
        await("the sound device's file", () -> played.length() == FRAMES * 240);
    }

    @Test
    void pauseHoldsTheKnobAndTheSoundUntilPressedAgain() {
        open("held:sample", 18 * 20);
        playUntilHeld();
        int knob = player.knob.getPos();
        player.PAUSE();
        // Raising limit while paused checks that the pause, and not the held stream, is what stops
        // playback: played stays at 20 frames for 300 ms.
        limit = stream.length;
        pause(300);
        assertEquals(20 * 240, player.streamer.smallBuffer.played);
        assertEquals(knob, player.knob.getPos());
        player.PAUSE();
        await("finished", () -> player.streamer.smallBuffer.finished);
        assertEquals(trackEnd(), player.knob.getPos());
    }

    @Test
    void stopBringsTheKnobAndTheTimeBack() {
        open("held:sample", 18 * 20);
        playUntilHeld();
        assertTrue(player.knob.getPos() > player.seekStartX);
        player.STOP();
        assertNull(player.streamer);
        assertEquals(player.seekStartX, player.knob.getPos());
        assertEquals(0, player.time);
    }

    @Test
    void movingTheKnobWhilePlayingRestartsAtThatFrame() {
        open("held:sample", 18 * 20);
        playUntilHeld();
        AudioStreamer first = player.streamer;
        int x = player.seekStartX + (player.seekWidth - 4) / 2;
        player.mousePressed(new MouseEvent(player, MouseEvent.MOUSE_PRESSED, 0, 0, x, 15, 1, false));
        player.mouseReleased(new MouseEvent(player, MouseEvent.MOUSE_RELEASED, 0, 0, x, 15, 1, false));
        limit = stream.length;
        await("the new stream finished", () -> player.streamer != null && player.streamer.smallBuffer != null && player.streamer.smallBuffer.finished);
        assertNotSame(first, player.streamer);
        // A knob halfway along the track gives a frame near 50, and the new stream then plays only
        // the (FRAMES - frame) * 240 bytes from there on.
        long frame = (x - player.seekStartX) * FRAMES / (player.seekWidth - 4);
        assertEquals(frame, player.streamer.seekFrame);
        assertEquals((FRAMES - frame) * 240, player.streamer.smallBuffer.played);
        assertEquals(trackEnd(), player.knob.getPos());
    }

    @Test
    void leavingThePageEndsTheStatusThreadAndComingBackStartsOne() throws InterruptedException {
        open("held:sample", stream.length);
        Thread first = player.thread;
        // stop must end the status thread within a second, and start must leave a live one.
        player.stop();
        first.join(1000);
        assertTrue(!first.isAlive());
        player.start();
        assertTrue(player.thread.isAlive());
    }

    @Test
    void aFileThatCannotBeOpenedStopsThePlayer() {
        // With no such file, the player must end up stopped and not seeking, with the knob back at
        // the start.
        open("file:target/no-such.acelp", 0).PLAYBACK();
        await("stopped", () -> player.streamer == null);
        assertTrue(!player.seeking);
        assertEquals(player.seekStartX, player.knob.getPos());
    }
}
