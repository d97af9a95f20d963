package com.elvotor.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.elvotor.run.model.Item;
import com.elvotor.run.screen.PlayGame;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.StandInSurface;

/**
 * Does the host's part for MainActivity under Robolectric: builds it as Android does, gives the
 * game's players media info, creates and destroys the stand-in surface, and passes on touches and
 * keys. Exceptions on the game thread are kept in errors.
 */
final class Host {

	/** A landscape screen of 1280x720 pixels. */
	static final String SCREEN = "w1280dp-h720dp-land-mdpi";
	/** Where the right-handed control board starts; the play board is 0..854. */
	static final int CONTROL_LEFT = 854;

	final List<Throwable> errors = new CopyOnWriteArrayList<>();
	ActivityController<MainActivity> controller;
	MainActivity activity;
	MainGamePanel panel;
	StandInSurface surface;

	Host launch() {
		// An hour, longer than any run: Robolectric 4.18.1 doubles a looping player's queued
		// playback events each time the track ends, and the game's music loops.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		panel = (MainGamePanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		surface = Shadow.extract(panel);
		return this;
	}

	/**
	 * The activity leaves: it pauses, its surface goes, it stops. A game loop that does not end
	 * within 10 s is an error, and is then stopped so that the host does not hang.
	 */
	void pause() {
		controller.pause();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(10000);
				errors.add(new AssertionError("the game loop did not end when the surface went"));
				MainThread.running = false;
			} catch (InterruptedException ended) {
				// the surface went in time
			}
		});
		watchdog.start();
		surface.destroy();
		watchdog.interrupt();
		controller.stop();
	}

	/** The activity comes back and its surface is created again. */
	void resume() {
		controller.restart().resume();
		surface.create();
	}

	/** One turn of the game loop, run on this thread instead of MainThread. */
	void frame() {
		SurfaceHolder holder = panel.getHolder();
		Canvas canvas = holder.lockCanvas();
		panel.update();
		panel.render(canvas);
		holder.unlockCanvasAndPost(canvas);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Skips the intro with back, leaves the tutorial with a tap, and returns the game. */
	PlayGame startGame() {
		frame();
		key(KeyEvent.KEYCODE_BACK);
		frame();
		tap(640, 360);
		frame();
		return field(panel, "playGame");
	}

	/** Where a touch on the right-handed control board puts the hero's left edge at x. */
	static float controlX(int x) {
		return CONTROL_LEFT + x * (1280 - CONTROL_LEFT) / (float) CONTROL_LEFT + 1;
	}

	/**
	 * Touches the right-handed control board where the hero's top left goes to x, y, and runs the
	 * two frames that move it there and check what it meets.
	 */
	void steer(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, controlX(x), y);
		frame();
		frame();
	}

	/** Steers the hero onto the item. */
	void pickItem() {
		Item item = field(field(panel, "playGame"), "item");
		steer(item.getPosX(), item.getPosY());
	}

	/** Runs frames until done holds; fails after max frames. */
	void framesUntil(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			frame();
		}
		assertTrue("not reached in " + max + " frames", done.getAsBoolean());
	}

	/** Lets the game's own thread run until done holds, moving the clock on; fails after ms. */
	void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
		}
		assertTrue("not reached in " + ms + " ms", done.getAsBoolean());
	}

	/** Sleeps ms of real time and moves Robolectric's clock on by as much. */
	void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** A private field of the game, read as the game holds it. */
	static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}
}
