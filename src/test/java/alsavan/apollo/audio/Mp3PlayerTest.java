/*
 * Runs Mp3Player against the sample song on real threads, using sleeps and a join to let playback
 * advance. setUp loads the song and requires a nonzero handle, and tearDown stops and then unloads
 * it. The tests check the play states reported after play (1), pause (2), stop (0) and end of
 * track (3), and that resuming reuses the same playThread. They also check seeking and its time
 * arithmetic, that unload has no effect while playing, and that readSamples yields about the whole
 * song's bytes.
 */
package alsavan.apollo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the native engine (libalsavan on libmpg123) through Mp3Player with the sample song.
 */
public class Mp3PlayerTest {

	private static final String SONG = "stubs/media/track1.mp3";

	private Mp3Player player;

	@Before
	public void setUp() {
		player = new Mp3Player();
		player.load(SONG, false);
		assertTrue(player.handle != 0);
	}

	@After
	public void tearDown() {
		player.stop();
		player.unload();
	}

	@Test
	public void playingAdvancesThePositionAndPausingHoldsIt() throws InterruptedException {
		assertEquals(0, player.getPlayState());
		player.play();
		Thread.sleep(300);
		assertEquals(1, player.getPlayState());
		assertTrue(player.getPositionInFrames() > 0);

		// The first 100 ms after pause lets the current buffer drain. The position taken after
		// that must stay the same over the next 200 ms.
		player.pause();
		// The loop finishes the buffer it has handed to the device.
		Thread.sleep(100);
		int held = player.getPositionInFrames();
		Thread.sleep(200);
		assertEquals(2, player.getPlayState());
		assertEquals(held, player.getPositionInFrames());

		// The same loop resumes.
		Thread playThread = player.playThread;
		player.play();
		Thread.sleep(200);
		assertEquals(1, player.getPlayState());
		assertTrue(player.getPositionInFrames() > held);
		assertSame(playThread, player.playThread);
	}

	@Test
	public void seekLandsOnTheFrame() {
		player.seekToFrame(100);
		assertEquals(100, player.getPositionInFrames());
		assertEquals(player.frameToMs(100), player.getTimePassedInMs(), 0.001);
		assertEquals(player.getDurationInMs() - player.frameToMs(100), player.getTimeRemainingInMs(), 0.001);
	}

	@Test
	public void reachingTheEndEndsPlay() throws InterruptedException {
		Thread playThread;
		// Starting 10 frames before the end, the play thread should end within the 3 s join. It
		// must then be cleared, with the position equal to the duration.
		player.seekToFrame(player.getDurationInFrames() - 10);
		player.play();
		playThread = player.playThread;
		playThread.join(3000);
		assertNull(player.playThread);
		assertEquals(3, player.getPlayState());
		assertEquals(player.getDurationInFrames(), player.getPositionInFrames());
	}

	@Test
	public void unloadWaitsForStop() throws InterruptedException {
		player.play();
		Thread.sleep(100);
		// Unloading while playing leaves the state at 1. Only after stop does unload take effect,
		// and a duration of -1 then shows that nothing is loaded.
		player.unload();
		assertEquals(1, player.getPlayState());
		player.stop();
		assertEquals(0, player.getPlayState());
		player.unload();
		assertEquals(-1, player.getDurationInFrames());
	}

	@Test
	public void readSamplesDecodesTheWholeSong() {
		short[] samples = new short[512 * 1024];
		long bytes = 0;
		int read = -1;
		// Reads until readSamples returns zero or less, adding up each returned count into bytes.
		while ((read = player.readSamples(samples, read)) > 0) {
			bytes += read;
		}
		// Expected bytes are seconds × sample rate × channels × 2, because each 16-bit sample
		// takes two bytes. For example, 10 s at 44100 Hz in stereo gives 1,764,000 bytes, with 2%
		// allowed either way.
		double expected = player.getDurationInMs() / 1000 * player.getSampleRate() * player.getChannelCount() * 2;
		assertEquals(expected, bytes, expected * 0.02);
	}
}
