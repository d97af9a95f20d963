/*
 * Each test starts a game, opens the settings screen with menu, back or a tap on the label, and
 * taps its buttons. From left to right they are play, restart, left-handed, sound, rate and exit.
 * The panel's state and the game's state must always carry the same name, and the toggles must be
 * saved in the "settings" preferences. A new Host launch checks that the saved values hold at the
 * next start.
 */
package com.elvotor.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvotor.run.MainGamePanel.GameState;
import com.elvotor.run.model.Hero;
import com.elvotor.run.model.MyCircle;
import com.elvotor.run.model.Sprite;
import com.elvotor.run.model.Stars;
import com.elvotor.run.screen.PlayGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.StandInSurface;

/**
 * The settings screen and its six buttons, centred at x 106, 319, 532, 745, 958, 1171 and y 540.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSurface.class, qualifiers = Host.SCREEN)
public class SettingsTest {

	private final Host host = new Host().launch();
	private PlayGame playGame;

	@Before
	public void startGame() {
		playGame = host.startGame();
	}

	private SharedPreferences prefs() {
		return host.activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * The two states are different enums and are matched by name only.
	 */
	private void assertState(GameState state) {
		assertEquals(state, host.panel.state);
		assertEquals(Sprite.State.valueOf(state.name()), playGame.state);
	}

	@Test
	public void labelMenuAndBackOpenSettingsAndPlayMenuAndBackResume() {
		// The label near the bottom left corner opens the settings.
		host.tap(20, 705);
		assertState(GameState.SETTINGS);
		host.tap(106, 540);
		assertState(GameState.GAME_RUNNING);
		host.key(KeyEvent.KEYCODE_MENU);
		assertState(GameState.SETTINGS);
		host.key(KeyEvent.KEYCODE_MENU);
		assertState(GameState.GAME_RUNNING);
		// Back toggles settings like menu does, and must not finish the activity.
		host.key(KeyEvent.KEYCODE_BACK);
		assertState(GameState.SETTINGS);
		host.key(KeyEvent.KEYCODE_BACK);
		assertState(GameState.GAME_RUNNING);
		assertFalse(host.activity.isFinishing());
	}

	@Test
	public void restartStartsNewGame() {
		host.pickItem();
		// Lifts the steering touch before the menu, so nothing carries over into the new game.
		host.touch(MotionEvent.ACTION_UP, 1000, 300);
		assertEquals(1L, (long) Host.field(playGame, "scoreInt"));
		host.key(KeyEvent.KEYCODE_MENU);
		// The restart button must reset score and time and leave the game running.
		host.tap(319, 540);
		assertState(GameState.GAME_RUNNING);
		assertEquals(0L, (long) Host.field(playGame, "scoreInt"));
		assertEquals(0L, (long) Host.field(playGame, "timeCounter"));
	}

	@Test
	public void leftHandedMirrorsBoardsIsSavedAndKeepsStarsOnPlayBoard() {
		host.key(KeyEvent.KEYCODE_MENU);
		// The left-handed button sets the flag and saves it.
		host.tap(532, 540);
		assertTrue(playGame.leftHanded);
		assertTrue(prefs().getBoolean("lefthandedBool", false));
		host.tap(106, 540);

		Hero hero = Host.field(playGame, "hero");
		// With the boards mirrored, a touch at 213 on the left control board puts the hero's left
		// edge at 853. The touch at 1000, now on the play board, must leave it there.
		host.touch(MotionEvent.ACTION_DOWN, 213, 300);
		host.frame();
		assertEquals(853, hero.getHeroRectPos().left, 2);
		host.touch(MotionEvent.ACTION_DOWN, 1000, 100);
		host.frame();
		assertEquals(853, hero.getHeroRectPos().left, 2);

		Stars stars = Host.field(playGame, "stars");
		List<MyCircle> circles = Host.field(stars, "circleArray");
		// The play board now starts at 426, and for 600 frames every star must stay on it, within
		// a 3-pixel margin.
		for (int i = 0; i < 600; i++) {
			host.frame();
			for (MyCircle circle : circles) {
				assertTrue("star on the control board at " + circle.getPosX(), circle.getPosX() >= 426 - 3);
			}
		}
	}

	@Test
	public void soundToggleSilencesGameIsSavedAndHoldsAtNextLaunch() {
		assertTrue(host.panel.playerGameMusic.isPlaying());
		host.key(KeyEvent.KEYCODE_MENU);
		host.tap(745, 540);
		// Sound off stops the music and is saved as false.
		assertFalse(playGame.soundState);
		assertFalse(prefs().getBoolean("gameMusicBool", true));
		assertFalse(host.panel.playerGameMusic.isPlaying());

		MediaPlayer effect = host.panel.playerSoundEffect;
		host.tap(106, 540);
		// A pickup still scores while silent, but the effect player must stay the same object.
		host.pickItem();
		assertEquals(1L, (long) Host.field(playGame, "scoreInt"));
		assertSame(effect, host.panel.playerSoundEffect);

		Host next = new Host().launch();
		PlayGame nextGame = next.startGame();
		assertFalse(nextGame.soundState);
		// At the next launch the saved setting holds and no music player is made.
		assertNull(next.panel.playerGameMusic);
	}

	@Test
	public void rateOpensStorePageAndExitFinishes() {
		host.key(KeyEvent.KEYCODE_MENU);
		// Rate must start a view of the market page for this package and leave the activity
		// running; exit must then finish it.
		host.tap(958, 540);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.elvotor.run", intent.getDataString());
		assertFalse(host.activity.isFinishing());
		host.tap(1171, 540);
		assertTrue(host.activity.isFinishing());
	}
}
