/*
 * Drives the game activity under Robolectric to check how it starts, how its screens follow one
 * another from intro to tutorial to game, and what leaving and coming back do. Frames are either
 * stepped by hand with frame() or drawn by the real loop thread once the surface is created. Each
 * test that starts the loop pauses the host before it ends. Private state is read through
 * Host.field by field name, so renaming those fields breaks these tests.
 */
package com.elvotor.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elvotor.run.MainGamePanel.GameState;
import com.elvotor.run.model.Enemy;
import com.elvotor.run.model.Hero;
import com.elvotor.run.model.Sprite;
import com.elvotor.run.screen.Intro;
import com.elvotor.run.screen.PlayGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import adnetwork.AdNetwork;
import stub.StandInSurface;

/**
 * The start, the intro, the tutorial, and leaving and coming back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSurface.class, qualifiers = Host.SCREEN)
public class StartTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts from a freshly launched
	 * activity.
	 */
	private final Host host = new Host().launch();

	@After
	public void noGameThreadErrors() {
		// Runs after every test, so any error caught on the game thread fails the test even when
		// its own assertions passed.
		assertEquals(List.of(), host.errors);
	}

	@Test
	public void startsFullScreenLandscapeAndLoopsAtFiftyFrames() throws Exception {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getPackageManager()
				.getActivityInfo(host.activity.getComponentName(), 0).screenOrientation);
		assertTrue((host.activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1280, host.panel.getWidth());

		host.surface.create();
		host.waitUntil(() -> host.surface.frames() > 0, 5000);
		long first = host.surface.frames();
		long start = System.currentTimeMillis();
		host.waitUntil(() -> System.currentTimeMillis() - start >= 1000, 2000);
		long perSecond = host.surface.frames() - first;
		// A loop of about 20 ms per frame gives roughly 50 frames a second; 55 leaves room for
		// timing jitter, while more than 10 only proves the loop is not stalled.
		assertTrue("frames in a second: " + perSecond, perSecond > 10 && perSecond <= 55);
		// Stops the loop thread so that it does not keep drawing after the test ends.
		host.pause();
	}

	@Test
	public void introEndsInExplosionThenOpensTutorial() {
		host.frame();
		Intro intro = Host.field(host.panel, "intro");
		// Steps up to 1000 frames by hand, so the explosion must finish within that many frames.
		host.framesUntil(() -> host.panel.state == GameState.SHOWING_TUTORIAL, 1000);
		assertFalse(((Hero) Host.field(intro, "hero")).getVisible());
		assertFalse(((Enemy) Host.field(intro, "enemy")).isAlive());
		assertNotNull(Host.field(intro, "playerGameMusic"));
		// PlayGame only reaches TUTORIAL on the frame after the panel changes state.
		host.frame();
		PlayGame playGame = Host.field(host.panel, "playGame");
		assertEquals(Sprite.State.TUTORIAL, playGame.state);
	}

	@Test
	public void backSkipsIntroAndTutorialOpensWithMusicAndAd() {
		host.frame();
		// The ad counter is static and shared by all tests, so only its change is checked.
		int ads = AdNetwork.requests();
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameState.SHOWING_TUTORIAL, host.panel.state);
		// The ad request and the music start on the next frame, not on the key press itself.
		host.frame();
		assertEquals(ads + 1, AdNetwork.requests());
		assertTrue(host.panel.playerGameMusic.isPlaying());
		assertTrue(host.panel.playerGameMusic.isLooping());

		host.tap(640, 360);
		PlayGame playGame = Host.field(host.panel, "playGame");
		assertEquals(GameState.GAME_RUNNING, host.panel.state);
		assertEquals(Sprite.State.GAME_RUNNING, playGame.state);
	}

	@Test
	public void backInTutorialStartsTheGame() {
		host.frame();
		host.key(KeyEvent.KEYCODE_BACK);
		host.frame();
		host.key(KeyEvent.KEYCODE_BACK);
		PlayGame playGame = Host.field(host.panel, "playGame");
		assertEquals(GameState.GAME_RUNNING, host.panel.state);
		assertEquals(Sprite.State.GAME_RUNNING, playGame.state);
	}

	@Test
	public void leavingStopsLoopAndMusicAndComingBackRestartsThemWithAnAd() throws Exception {
		host.surface.create();
		host.waitUntil(() -> host.surface.frames() > 0, 5000);
		// The loop thread runs this frame asynchronously, so the test waits for the music to
		// appear.
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitUntil(() -> host.panel.playerGameMusic != null, 5000);
		// Taken before pausing so that the same thread object can be checked afterwards.
		Thread loop = Host.field(host.panel, "thread");

		host.pause();
		assertFalse(loop.isAlive());
		assertFalse(host.panel.playerGameMusic.isPlaying());

		int ads = AdNetwork.requests();
		long frames = host.surface.frames();
		host.resume();
		assertEquals(ads + 1, AdNetwork.requests());
		assertTrue(host.panel.playerGameMusic.isPlaying());
		// Frames count up again only once the restarted loop has posted one.
		host.waitUntil(() -> host.surface.frames() > frames, 5000);
		host.pause();
	}
}
