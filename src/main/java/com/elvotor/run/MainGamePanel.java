package com.elvotor.run;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvotor.run.model.Sprite;
import com.elvotor.run.screen.Intro;
import com.elvotor.run.screen.PlayGame;
import com.elvotor.run.util.MyPrefs;

/**
 * This is the main game board. Implemented as a {@link SurfaceView} and uses a
 * dedicated thread to keep the animation running. Most of the more important
 * code can be found here. This is where the creation of new {@link Sprite}s
 * take place, the primary methods for the game are found here, and where the
 * {@link Canvas} for the game is created and rendered.
 */

public class MainGamePanel extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = MainGamePanel.class.getSimpleName();
	private boolean firstTimeInitialized;
	public static final float DEFAULT_VOLUME_MUSIC = 0.4f,
			DEFAULT_VOLUME_EFFECT = 0.6f;
	private boolean gameMusicState, soundEffectState;
	private MainThread thread;
	private Intro intro;
	private PlayGame playGame;
	private boolean isTouching;
	private final Context context;
	private final int height;

	public enum GameState {
		INTRO, SETTINGS, GAME_RUNNING, SHOWING_TUTORIAL, GAME_OVER
	};

	public static final int EXPLOSION_SIZE = 200, MOVE_SHIFT = 10;
	public GameState state = GameState.INTRO;
	public static final int COLOR_BACK = 0xff0d1e38;

	public MainGamePanel(Context context) {
		super(context);
		this.context = context;
		getValues();
		getHolder().addCallback(this);
		thread = new MainThread(getHolder(), this);
		height = context.getResources().getDisplayMetrics().heightPixels;
		setFocusable(true);
	}

	private void getValues() {
		SharedPreferences settings = context.getSharedPreferences(MyPrefs.PREFS,
				Context.MODE_PRIVATE);
		// Effects and music both read the one "gameMusicBool" key, and the sound toggle writes
		// only that key, so the two flags always start equal. With nothing stored, both default to
		// on.
		soundEffectState = settings.getBoolean(MyPrefs.GAME_MUSIC, true);
		gameMusicState = settings.getBoolean(MyPrefs.GAME_MUSIC, true);
	}

	/**
	 * This handles back button presses.
	 * 
	 * @return indicates whether main activity should do the default behavior
	 *         for the back press (e.g. exiting the main activity) or not. True
	 *         means proceed.
	 */

	public boolean backPressed() {
		// Only GAME_OVER falls through to the default, letting the activity handle back.
		boolean doDefault = false;

		// Back skips the intro. Clearing firstTimeInitialized makes the next frame call
		// createStateObjects for SHOWING_TUTORIAL, which is what creates playGame.
		if (state == GameState.INTRO) {
			state = GameState.SHOWING_TUTORIAL;
			firstTimeInitialized = false;
		} else if (state == GameState.SETTINGS) {
			playEffect(R.raw.select);
			state = GameState.GAME_RUNNING;
			playGame.state = Sprite.State.GAME_RUNNING;
		} else if (state == GameState.SHOWING_TUTORIAL) {
			// playGame is null until createStateObjects has run for the tutorial, so a back press in
			// that window does nothing.
			if (playGame != null) {
				playGame.setTouched(false);
				state = GameState.GAME_RUNNING;
				playGame.state = Sprite.State.GAME_RUNNING;
			}
		} else if (state == GameState.GAME_RUNNING) {
			playEffect(R.raw.select);
			playGame.refreshSettAlpha();
			state = GameState.SETTINGS;
			playGame.state = Sprite.State.SETTINGS;
		} else {
			doDefault = true;
		}
		return doDefault;
	}

	public void menuPressed() {
		// Menu only toggles between running and settings. In every other state it is ignored.
		if (state == GameState.SETTINGS) {
			playEffect(R.raw.select);
			state = GameState.GAME_RUNNING;
			playGame.state = Sprite.State.GAME_RUNNING;
		} else if (state == GameState.GAME_RUNNING) {
			playEffect(R.raw.select);
			playGame.refreshSettAlpha();
			state = GameState.SETTINGS;
			playGame.state = Sprite.State.SETTINGS;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Every time the surface has been created, we need to create the
	 * {@link MainThread} to run. Note that as soon as it is stopped it cannot
	 * be restarted and the thread must be terminated (i.e. it is impossible to
	 * simply call Thread.start() again). If you get an
	 * IllegalThreadStateException then this may be the reason.
	 */

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// at this point the surface is created and we may start the thread
		if (thread.getState() == Thread.State.NEW) {
			// Only a NEW thread can be started. A TERMINATED one is replaced, and a thread that is
			// still alive is left alone.
			thread.setRunning(true);
			thread.start();
		} else if (thread.getState() == Thread.State.TERMINATED) {
			startThreadAgain();
		}
	}

	/**
	 * This method will be called from surfaceCreated given that the thread
	 * cannot be restarted (i.e. needs to be recreated).
	 */

	public void startThreadAgain() {
		thread = new MainThread(getHolder(), this);
		// at this point the surface is created and we may start the thread
		thread.setRunning(true);
		thread.start();
		if (state != GameState.INTRO) {// when first starting up, the game
										// starts at GameState.INTRO. Don't
										// want to get/recreate the ad yet in
										// that state.
			changeStateGameMusic(gameMusicState);
			// A failing ad call is printed and swallowed, so the thread started above keeps
			// running.
			try {
				((MainActivity) getContext()).callAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is called before the surface is destroyed. It stops the game music
	 * and waits for the thread to finish.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// wait for the thread to finish
		changeStateGameMusic(false);
		thread.setRunning(false);
		// join is retried after every interrupt, so this method does not return while the loop may
		// still be drawing on the surface.
		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again and again
			}
		}
	}

	/**
	 * This is used to either move the hero, or for use in the UI, depending on
	 * the current state of the game.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == GameState.GAME_RUNNING) {
			// Only a single-pointer touch moves the hero. Multi-touch gestures never reposition
			// it.
			if (event.getPointerCount() == 1) {
				int index = MotionEventCompat.getActionIndex(event);
				playGame.setHeroPos((int) MotionEventCompat.getX(event, index),
						(int) MotionEventCompat.getY(event, index));
			}
		}

		// Buttons use raw screen coordinates and act on release. DOWN only marks the button as
		// pressed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (state == GameState.GAME_RUNNING) {
				if (playGame.isCollidingSett(event.getRawX(), event.getRawY())) {
					playGame.isTouchedSett = true;
				}
			} else if (state == GameState.SETTINGS) {
				if (playGame.isCollidingPlay(event.getRawX(), event.getRawY())) {
					playGame.isTouchedPlay = true;
				} else if (playGame.isCollidingRestart(event.getRawX(),
						event.getRawY())) {
					playGame.isTouchedRestart = true;
				} else if (playGame.isCollidingLeft(event.getRawX(),
						event.getRawY())) {
					playGame.isTouchedLeft = true;
				} else if (playGame.isCollidingSound(event.getRawX(),
						event.getRawY())) {
					playGame.isTouchedSound = true;
				} else if (playGame.isCollidingRate(event.getRawX(),
						event.getRawY())) {
					playGame.isTouchedRate = true;
				} else if (playGame.isCollidingExit(event.getRawX(),
						event.getRawY())) {
					playGame.isTouchedExit = true;
				}

			} else if (state == GameState.GAME_OVER) {
				if (playGame.isCollidingRestart2(event.getRawX(),
						event.getRawY())) {
					playGame.isTouchedRestart2 = true;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (state == GameState.GAME_RUNNING) {
				// Settings opens only if the release is on the button and the press started there
				// too.
				if (playGame.isCollidingSett(event.getRawX(), event.getRawY())
						&& playGame.isTouchedSett) {
					playGame.refreshSettAlpha();
					state = GameState.SETTINGS;
					playEffect(R.raw.select);
					playGame.displaySettings();
				}
				playGame.isTouchedSett = false;
				playGame.setTouched(false);
			} else if (state == GameState.SHOWING_TUTORIAL) {
				if (playGame != null) {
					playGame.isCollidingTutScreen(event.getRawX(),
							event.getRawY());
					playEffect(R.raw.select);
					playGame.setTouched(false);
					state = GameState.GAME_RUNNING;
				}
			} else if (state == GameState.SETTINGS) {
				// All pressed flags are cleared on any release. These actions check only where the
				// release lands, not where the press began.
				playGame.isTouchedPlay = false;
				playGame.isTouchedRestart = false;
				playGame.isTouchedLeft = false;
				playGame.isTouchedSound = false;
				playGame.isTouchedRate = false;
				playGame.isTouchedExit = false;
				if (playGame.isCollidingPlay(event.getRawX(), event.getRawY())) {
					playEffect(R.raw.select);
					state = GameState.GAME_RUNNING;
					playGame.state = Sprite.State.GAME_RUNNING;
				} else if (playGame.isCollidingRestart(event.getRawX(),
						event.getRawY())) {
					playEffect(R.raw.select);
					playGame.restartGame();
					state = GameState.GAME_RUNNING;
					playGame.state = Sprite.State.GAME_RUNNING;
				} else if (playGame.isCollidingLeft(event.getRawX(),
						event.getRawY())) {
					playEffect(R.raw.select);
					// A handedness change restarts the game, but the state stays SETTINGS.
					playGame.changeLefthanded();
					playGame.restartGame();
				} else if (playGame.isCollidingSound(event.getRawX(),
						event.getRawY())) {
					playEffect(R.raw.select);
					// One toggle drives both effects and music, and it is stored under the single
					// key. commit writes synchronously.
					soundEffectState = playGame.changeSoundState();
					gameMusicState = soundEffectState;

					SharedPreferences settings = context.getSharedPreferences(
							MyPrefs.PREFS, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(MyPrefs.GAME_MUSIC, soundEffectState);
					editor.commit();

					// Turning sound on restarts the music from the beginning through playMusic.
					this.changeStateGameMusic(gameMusicState);
				} else if (playGame.isCollidingRate(event.getRawX(),
						event.getRawY())) {
					playEffect(R.raw.select);
					if (getContext() != null) {
						((MainActivity) getContext()).callRateIntent();
					}
				} else if (playGame.isCollidingExit(event.getRawX(),
						event.getRawY())) {
					playEffect(R.raw.select);
					if (getContext() != null) {
						((MainActivity) getContext()).finish();
					}
				}
			} else if (state == GameState.GAME_OVER) {
				playGame.isTouchedRestart2 = false;
				if (playGame.isCollidingRestart2(event.getRawX(),
						event.getRawY())) {
					playEffect(R.raw.select);
					playGame.restartGame();
					state = GameState.GAME_RUNNING;
					playGame.state = Sprite.State.GAME_RUNNING;
				}
			}
		}
		return true;
	}

	public MediaPlayer playerGameMusic = null, playerSoundEffect = null;

	/**
	 * Each effect replaces the previous player, releasing it first. A new effect therefore cuts
	 * off one still playing, and at most one effect player exists.
	 */
	private void playEffect(int soundName) {
		if (soundEffectState) {
			if (playerSoundEffect != null) {
				if (playerSoundEffect.isPlaying()) {
					playerSoundEffect.stop();
				}
				playerSoundEffect.release();
			}
			playerSoundEffect = MediaPlayer.create(context, soundName);
			playerSoundEffect.setLooping(false);
			playerSoundEffect.setVolume(MainGamePanel.DEFAULT_VOLUME_EFFECT,
					MainGamePanel.DEFAULT_VOLUME_EFFECT);
			playerSoundEffect.seekTo(0);
			playerSoundEffect.start();
		}
	}

	public void changeStateGameMusic(boolean isGameMusicOn) {
		if (isGameMusicOn) {
			playMusic(R.raw.music_game);
		} else {
			// The music player is only stopped here, not released. The next playMusic resets and
			// releases it.
			if (playerGameMusic != null) {
				if (playerGameMusic.isPlaying()) {
					playerGameMusic.stop();
				}
			}
		}
	}

	/**
	 * A fresh looping player is always created, so music never resumes mid-track.
	 */
	private void playMusic(int id) {
		if (playerGameMusic != null) {
			playerGameMusic.reset();
			playerGameMusic.release();
		}
		playerGameMusic = MediaPlayer.create(context, id);
		playerGameMusic.setLooping(true);
		playerGameMusic.setVolume(MainGamePanel.DEFAULT_VOLUME_MUSIC,
				MainGamePanel.DEFAULT_VOLUME_MUSIC);
		playerGameMusic.seekTo(0);
		playerGameMusic.start();
	}

	/**
	 * This is the main render method. Inside it, we both start the rendering of
	 * the game and then the overlaid UI screens.
	 * 
	 * @param canvas
	 *            The {@link Canvas} to draw onto.
	 */

	public void render(Canvas canvas) {
		// This is a one-shot flag per state. Clearing it (intro finished or skipped) makes the
		// next update or render call createStateObjects for the new state.
		if (!firstTimeInitialized) {
			firstTimeInitialized = true;
			createStateObjects();
		}
		if (state == GameState.GAME_RUNNING) {// this is the regular play state.
												// If
												// collisions occur, the
												// necessary changes to the game
												// will
												// be executed in the method
												// update.
			playGame.render(canvas);
		} else if (state == GameState.SHOWING_TUTORIAL) {
			if (playGame != null) {
				playGame.render(canvas);
			}
		} else if (state == GameState.SETTINGS) { // renders the settings
													// screen
			playGame.render(canvas);
		} else if (state == GameState.GAME_OVER) {
			playGame.render(canvas);
		} else if (state == GameState.INTRO) {
			// intro stays null until createStateObjects has run in the INTRO state.
			if (intro != null)
				intro.render(canvas);
		}
	}

	/**
	 * This is the main update method. Inside it, we will be performing our
	 * collision detection and then removing the necessary objects that have
	 * been collided with in {@link PlayGame}.
	 */

	public void update() {
		if (!firstTimeInitialized) {
			createStateObjects();
			firstTimeInitialized = true;
		}

		if (state == GameState.GAME_RUNNING) {
			if (playGame.isCollidingItem()) {
				playEffect(R.raw.pick_item);
			}
			if (playGame.isCollidingShield()) {
				playEffect(R.raw.powerup);
			}
			if (playGame.isCollidingPortal()) {
				playEffect(R.raw.portal);
			}
			// 1 means an enemy hit that only costs a power-up, and 2 ends the game. Any other
			// value changes nothing.
			int enemyHit = playGame.isCollidingEnemy();
			if (enemyHit == 1) {
				playEffect(R.raw.powerdown);
			} else if (enemyHit == 2) {
				playEffect(R.raw.explosion);
				state = GameState.GAME_OVER;
				playGame.isTouched = false;
				playGame.state = Sprite.State.GAME_OVER;
			}

		} else if (state == GameState.INTRO) {
			if (intro != null) {
				if (intro.isFinished()) {
					state = GameState.SHOWING_TUTORIAL;
					firstTimeInitialized = false;
				}
			}
		}
	}

	/**
	 * Called from the game loop the first time a state is entered. Creates the
	 * objects needed for the intro or for the game itself.
	 */

	private void createStateObjects() {
		// The tutorial branch frees the intro bitmaps and player, so the intro must have been
		// created first.
		if (state == GameState.SHOWING_TUTORIAL) {
			intro.recycleBitmap();
			// Every entry into the tutorial state starts from a brand-new PlayGame.
			playGame = new PlayGame(context);
			playGame.state = Sprite.State.TUTORIAL;
			changeStateGameMusic(gameMusicState);
			try {
				((MainActivity) this.getContext()).callAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (state == GameState.INTRO) {
			intro = new Intro(context);
		}
	}
}
