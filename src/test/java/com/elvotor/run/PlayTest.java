/*
 * Each test starts a game through Host and steps it with frame on the test thread. It steers the
 * hero with touches on the control board, which starts at x 854, and reads the game's private
 * fields by reflection. The tests cover steering, the clock, explosions, pickups, shield and
 * portal effects, enemy behaviour, game over, the saved best score, restart and leaving.
 */
package com.elvotor.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvotor.run.MainGamePanel.GameState;
import com.elvotor.run.model.Enemy;
import com.elvotor.run.model.Explosion;
import com.elvotor.run.model.Hero;
import com.elvotor.run.model.Item;
import com.elvotor.run.model.Portal;
import com.elvotor.run.model.Shield;
import com.elvotor.run.screen.PlayGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import stub.StandInSurface;

/**
 * Playing on the right-handed boards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSurface.class, qualifiers = Host.SCREEN)
public class PlayTest {

	/**
	 * Launched once per test, because JUnit builds a new instance for each test method.
	 */
	private final Host host = new Host().launch();
	private PlayGame playGame;
	private Hero hero;

	@Before
	public void startGame() {
		playGame = host.startGame();
		hero = Host.field(playGame, "hero");
	}

	private Item item() {
		return Host.field(playGame, "item");
	}

	private List<Enemy> enemies() {
		return Host.field(playGame, "enemies");
	}

	private long score() {
		return Host.field(playGame, "scoreInt");
	}

	private void pickItems(int count) {
		for (int i = 0; i < count; i++) {
			host.pickItem();
		}
	}

	/**
	 * Steers the hero onto the first live enemy, a frame at a time, until the game ends or the
	 * shield level changes. Returns the enemies that were alive before the last frame.
	 */
	private List<Enemy> chaseEnemy(int shieldLevel) {
		List<Enemy> alive = List.of();
		for (int i = 0; i < 600 && host.panel.state == GameState.GAME_RUNNING
				&& (int) Host.field(playGame, "shieldLevel") == shieldLevel; i++) {
			alive = enemies().stream().filter(Enemy::isAlive).collect(Collectors.toList());
			// Aims at the first enemy that is still alive, so the hero follows it as it moves.
			host.touch(MotionEvent.ACTION_DOWN, Host.controlX(alive.get(0).getPosX()), alive.get(0).getPosY());
			host.frame();
		}
		return alive;
	}

	@Test
	public void controlBoardTouchesMoveTheHeroAndOthersDoNot() {
		// controlX(400) is 854 + 400*426/854 + 1, about 1054.5, so the left edge may land a pixel
		// or two off 400.
		host.steer(400, 300);
		assertEquals(400, hero.getHeroRectPos().left, 2);
		assertEquals(300, hero.getHeroRectPos().top);

		// A touch at 100,100 lands on the play board after the control touch has been lifted, so
		// the hero must stay put.
		host.touch(MotionEvent.ACTION_UP, 1000, 300);
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.frame();
		assertEquals(400, hero.getHeroRectPos().left, 2);
		assertEquals(300, hero.getHeroRectPos().top);

		// y 700 would push the hero past the bottom, and it is held at 720.
		host.steer(400, 700);
		assertEquals(720, hero.getHeroRectPos().bottom);
	}

	@Test
	public void timeCountsOnlyWhileRunning() {
		long start = Host.field(playGame, "timeCounter");
		// 1.5 s moves the counter by 1000 only, so it counts whole seconds.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		host.frame();
		assertEquals(start + 1000, (long) Host.field(playGame, "timeCounter"));
		// Menu opens the settings, and the next 1.5 s must add nothing.
		host.key(KeyEvent.KEYCODE_MENU);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		host.frame();
		assertEquals(start + 1000, (long) Host.field(playGame, "timeCounter"));
	}

	@Test
	public void clockShowsPlayTimeInAHalfHourTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		// Kolkata's offset is five and a half hours, so 65 s must still read 01:05 and not be
		// shifted by the zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			PlayGame game = new Host().launch().startGame();
			assertEquals("01:05", ((SimpleDateFormat) Host.field(game, "timeFormat")).format(65000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void explosionStaysInsideItsRectAndDiesOnceFaded() {
		// 100 particles in a 100x100 box; 200 updates is more than the 128 that the slowest fade
		// step of 2 needs.
		Explosion explosion = new Explosion(100, 50, 50);
		Rect rect = new Rect(0, 0, 100, 100);
		for (int i = 0; i < 200 && explosion.isAlive(); i++) {
			explosion.update(rect);
			for (float x : (float[]) Host.field(explosion, "x")) {
				assertTrue(x >= 0 && x <= 100);
			}
		}
		assertFalse(explosion.isAlive());
		assertEquals(Explosion.STATE_DEAD, explosion.getState());
	}

	@Test
	public void pickupScoresPlaysSoundMovesItemAndAddsEnemy() {
		MediaPlayer before = host.panel.playerSoundEffect;
		int width = hero.getHeroRectPos().width();
		// Down, then up, with a frame after each, all aimed at the item's own position.
		host.touch(MotionEvent.ACTION_DOWN, Host.controlX(item().getPosX()), item().getPosY());
		host.frame();
		host.touch(MotionEvent.ACTION_UP, Host.controlX(item().getPosX()), item().getPosY());
		host.frame();
		assertEquals(1, score());
		assertEquals(width, hero.getHeroRectPos().width());
		// A pickup must bring a new effect player that is playing.
		assertNotSame(before, host.panel.playerSoundEffect);
		assertTrue(host.panel.playerSoundEffect.isPlaying());
		assertEquals(1, enemies().size());
		// The item has moved off the hero, so it cannot be picked twice in a row.
		assertFalse(Rect.intersects(hero.getHeroRectPos(), item().getItemRectPos()));
	}

	@Test
	public void tenthPickupShowsShieldAndPortalAndShieldRingTakesOneHit() {
		pickItems(10);
		Shield shield = Host.field(playGame, "shield");
		Portal portal = Host.field(playGame, "portal");
		assertTrue(shield.isVisible());
		assertTrue(portal.isVisible());
		assertEquals(21L, (long) Host.field(playGame, "scoreCounterFull"));

		host.steer(shield.getPosX(), shield.getPosY());
		assertEquals(1, (int) Host.field(playGame, "shieldLevel"));
		assertFalse(shield.isVisible());

		// Chases until the shield level leaves 1; exactly one of the enemies that were alive
		// before that frame must have died in it.
		List<Enemy> alive = chaseEnemy(1);
		assertEquals(GameState.GAME_RUNNING, host.panel.state);
		assertEquals(0, (int) Host.field(playGame, "shieldLevel"));
		assertEquals(1, alive.stream().filter(enemy -> !enemy.isAlive()).count());
	}

	@Test
	public void portalFadesAllEnemiesOut() {
		pickItems(10);
		Portal portal = Host.field(playGame, "portal");
		// Taking the portal must leave only the last enemy in the list alive; more than one enemy
		// shows that at least one was cleared.
		host.steer(portal.getPosX(), portal.getPosY());
		assertFalse(portal.isVisible());
		List<Enemy> enemies = enemies();
		assertTrue(enemies.get(enemies.size() - 1).isAlive());
		assertTrue(enemies.subList(0, enemies.size() - 1).stream().noneMatch(Enemy::isAlive));
		assertTrue(enemies.size() > 1);
	}

	@Test
	public void enemiesFadeInHarmlesslyBounceInsideAndAnimate() {
		pickItems(1);
		Enemy enemy = enemies().get(0);
		int frame = enemy.getEnemyRect().left;
		boolean animated = false;
		for (int i = 0; i < 40; i++) {
			// During the first 40 steers onto the enemy the hero stays visible, so a fading-in
			// enemy does no harm, and its frame must switch at least once.
			host.steer(enemy.getPosX(), enemy.getPosY());
			assertTrue(hero.getVisible());
			animated |= enemy.getEnemyRect().left != frame;
		}
		assertTrue(animated);
		int width = enemy.getEnemyRect().width();
		// For 500 frames the enemy must stay inside the play board, 0..854 by 0..720, and by then
		// be fully opaque.
		for (int i = 0; i < 500; i++) {
			host.frame();
			assertTrue(enemy.getPosX() >= 0 && enemy.getPosX() + width <= Host.CONTROL_LEFT);
			assertTrue(enemy.getPosY() >= 0 && enemy.getPosY() + enemy.getEnemyRect().height() <= 720);
		}
		assertEquals(255, enemy.getOpacity());
	}

	@Test
	public void hitWithoutShieldEndsGameAndNewBestScoreIsKept() {
		pickItems(2);
		chaseEnemy(0);
		assertEquals(GameState.GAME_OVER, host.panel.state);
		assertFalse(hero.getVisible());
		// Once hidden, the hero's source rect must equal its screen rect moved to the origin.
		Rect drawn = new Rect(hero.getHeroRectPos());
		drawn.offsetTo(0, 0);
		assertEquals(hero.getHeroRect(), drawn);
		assertTrue(playGame.isExplRunning);
		long best = score();
		assertTrue(best >= 2);
		assertEquals(best, host.activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getLong("bestScoreInt", 0));

		// A new launch must read the same best score back from the settings preferences.
		assertEquals(best, (long) Host.field(new Host().launch().startGame(), "bestScore"));
	}

	@Test
	public void restartOnGameOverStartsNewGameAndBackLeaves() {
		pickItems(1);
		chaseEnemy(0);
		assertEquals(GameState.GAME_OVER, host.panel.state);
		// The restart tap at 640,540 must reset score, time and enemies and show the hero again.
		host.tap(640, 540);
		assertEquals(GameState.GAME_RUNNING, host.panel.state);
		assertEquals(0, score());
		assertEquals(0L, (long) Host.field(playGame, "timeCounter"));
		assertTrue(hero.getVisible());
		assertTrue(enemies().isEmpty());

		pickItems(1);
		chaseEnemy(0);
		assertEquals(GameState.GAME_OVER, host.panel.state);
		// On game over, back finishes the activity.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
	}
}
