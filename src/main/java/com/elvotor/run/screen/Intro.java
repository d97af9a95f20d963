/*
 * Plays a short intro animation on a canvas, one step per render call. The constructor reads the
 * music preference, loads a random hero and enemy bitmap, sets the start positions, then builds
 * the explosion and star field; setDefaultValues needs the bitmaps, and the explosion needs the
 * hero's rectangle. After 51 render calls the hero rises from below toward the two-frame animated
 * enemy. On overlap both vanish, an explosion and its sound play, and the developer name fades in
 * and out, after which isFinished returns true. recycleBitmap frees the bitmaps and player, and
 * render then draws nothing.
 */
package com.elvotor.run.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import com.elvotor.run.MainGamePanel;
import com.elvotor.run.R;
import com.elvotor.run.model.Enemy;
import com.elvotor.run.model.Explosion;
import com.elvotor.run.model.Hero;
import com.elvotor.run.model.Sprite;
import com.elvotor.run.model.Stars;
import com.elvotor.run.util.MyPrefs;

public class Intro extends Sprite {

	// Audio
	private MediaPlayer playerGameMusic;
	private boolean gameMusicState;
	private boolean isSoundPlaying;

	// Enemy
	private Enemy enemy;
	private int enemyBmpH;
	private int enemyBmpW;
	private int counterStart;
	public Bitmap enemyBmp;
	public Bitmap heroBmp;

	// Hero
	private Hero hero;
	private int distance;
	private int circleCounter;
	private int circleCounter2;
	private int colorValueText;
	private boolean fadingOut;
	private boolean showText;
	private boolean canFinish;
	private int waitCounter;
	private Rect explRect;
	private String colorAlphaText;

	// Explosion
	private Explosion explosion;
	private boolean isExplRunning;

	// Stars
	private Stars stars;

	// Texts
	private final String textDeveloper;
	public Rect rectDeveloper;
	private final Context context;
	private final Typeface tfNormal;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public Intro(Context context) {
		super(context);
		this.context = context;
		// Read before anything can play, so playMusic honours the saved setting, which defaults to
		// on.
		getValues();
		textDeveloper = context.getResources().getString(R.string.developer_name);
		tfNormal = Typeface.createFromAsset(context.getResources().getAssets(),
				"neon.ttf");
		rectDeveloper = new Rect();

		getBitmaps();
		setDefaultValues();
		generateNewExplosion();
		generateNewStars();
	}

	/**
	 * Set Bitmaps
	 */
	private void getBitmaps () {
		// Both arrays hold drawable names; one of each is chosen by a random index and resolved to
		// a resource id through getIdentifier.
		String[] heroId = context.getResources().getStringArray(R.array.hero_id);
		String[] enemyId = context.getResources().getStringArray(R.array.enemy_id);
		
		// Get hero bitmap
		int imgId = context.getResources().getIdentifier(heroId[generateRandomNumber(0, heroId.length - 1)], "drawable", context.getPackageName());		
		heroBmp = returnScaledBitmap(imgId, getScaleFactor(context));
		
		// Get enemy bitmap
		imgId = context.getResources().getIdentifier(enemyId[generateRandomNumber(0, enemyId.length - 1)], "drawable", context.getPackageName());		
		enemyBmp = returnScaledBitmap(imgId, getScaleFactor(context));
	}
	
	/**
	 * Load data.
	 */
	private void getValues() {
		final SharedPreferences preferences = context.getSharedPreferences(
				MyPrefs.PREFS, Context.MODE_PRIVATE);
		gameMusicState = preferences.getBoolean(MyPrefs.GAME_MUSIC, true);
	}
	
	/**
	 * The first decode uses inJustDecodeBounds to read only the size without pixels; the second
	 * decodes fully and scales, e.g. 200x100 at factor 0.5 gives 100x50.
	 */
	private Bitmap returnScaledBitmap(int resId, float scaleFactor) {
    	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    	bitmapOptions.inJustDecodeBounds = true;
    	BitmapFactory.decodeResource(context.getResources(), resId,bitmapOptions);
    	return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId), 
    			Math.round(bitmapOptions.outWidth * scaleFactor), 
    			Math.round(bitmapOptions.outHeight * scaleFactor), 
    			true);
    }
	
	/**
	 *  Set default values.
	 */
	public void setDefaultValues() {

		// Hex "11" parses to 17, the text's starting alpha.
		colorAlphaText = "11";
		colorValueText = Integer.parseInt(colorAlphaText, 16);
		waitCounter = 25;
		enemyBmpH = enemyBmp.getHeight();
		// The enemy bitmap is a strip of two frames, so one frame is half its width.
		enemyBmpW = enemyBmp.getWidth() / 2;
		canFinish = false;

		hero = new Hero();
		enemy = new Enemy();

		hero.setVisible(true);
		hero.setPosX(width / 2 - heroBmp.getWidth() / 2);
		hero.setPosY(height / 2 - heroBmp.getHeight() / 2);
		// On the first call distance is still 0, so this rectangle, and the explosion centred on
		// it, sit at the hero's final resting offset.
		hero.setHeroRectPos(new Rect(hero.getPosX() - heroBmp.getWidth() / 2,
				hero.getPosY() + distance,
				hero.getPosX() + heroBmp.getWidth() / 2,
				hero.getPosY() + distance + heroBmp.getHeight()));
		hero.setHeroRect(new Rect(0, 0, heroBmp.getWidth(), heroBmp.getHeight()));
		enemy.setEnemyRect(0, 0, enemyBmpW, enemyBmpH);
		enemy.setCounter(0);
		enemy.setAlive(true);
		enemy.setPosX(width / 2 - enemyBmp.getWidth() / 2);
		enemy.setPosY(height / 2 - enemyBmp.getHeight() / 2);
		// The hero starts this far below its base position, e.g. 430 pixels for a height of 800.
		distance = height / 2 + 30;

		explRect = new Rect();
	}

	/**
	 * Renders the game.
	 * 
	 * @param canvas
	 *            Canvas
	 */
	public void render(Canvas canvas) {

		// Just in case you leave game, and when you come back bitmaps are recycled
		if (!heroBmp.isRecycled()) {
			if (!enemyBmp.isRecycled()) {

				Paint paint = new Paint();
				paint.setColor(MainGamePanel.COLOR_BACK);
				canvas.drawPaint(paint);

				if (stars != null) {
					stars.draw(canvas);
					stars.update();
				}

				if (enemy.isAlive()) {
					canvas.drawBitmap(enemyBmp, enemy.getEnemyRect(), new Rect(
							enemy.getPosX(), enemy.getPosY(), enemy.getPosX()
									+ enemyBmpW, enemy.getPosY() + enemyBmpH),
							paint);
				}

				// Every third render the frame index toggles between 0 and 1, moving the source
				// rectangle, e.g. with a 40-pixel frame, to 40..80.
				enemy.setCounter2(enemy.getCounter2() + 1);

				if (enemy.getCounter2() > 2) {
					enemy.setCounter2(0);
					enemy.setCounter(enemy.getCounter() + 1);
					if (enemy.getCounter() > 1) {
						enemy.setCounter(0);
					}
					enemy.getEnemyRect().left = enemy.getCounter() * enemyBmpW;
					enemy.getEnemyRect().right = enemy.getCounter() * enemyBmpW
							+ enemyBmpW;
				}

				// counterStart starts at 0 and is not reset here, so the hero phase begins on the
				// 52nd render.
				if (counterStart > 50) {
					if (hero.getVisible()) {
						canvas.drawBitmap(heroBmp, hero.getHeroRect(), hero
								.getHeroRectPos(), paint);
					}
					// Rebuilt after drawing, so the drawn position trails the new distance by one
					// render.
					hero.setHeroRectPos(new Rect(hero.getPosX()
							- heroBmp.getWidth() / 2, hero.getPosY()
							+ distance, hero.getPosX() + heroBmp.getWidth()
							/ 2, hero.getPosY() + distance + heroBmp.getHeight()));

					circleCounter += 1;
					if (circleCounter > 1) {
						circleCounter = 0;
						// Every second render: step 5 above 2/7 of the height, step 3 above 1/7,
						// then pause 25 steps, then step 2 down to 0. For height 700, distance 380
						// reaches 200 in 36 steps, then 98 in 34 more.
						if (distance > height / 7 * 2) {
							distance -= 5;
						} else if (distance > height / 7) {
							distance -= 3;
						} else if (waitCounter > 0) {
							waitCounter--;
						} else if (distance > 0) {
							distance -= 2;

						}
					}

					if (hero.getVisible()) {
						// The hit happens at most once, because the hero is then hidden.
						if (Rect.intersects(hero.getHeroRectPos(),
								new Rect(enemy.getPosX(), enemy.getPosY(),
										enemy.getPosX() + enemyBmpW,
										enemy.getPosY() + enemyBmpH))) {
							// Hiding the hero and killing the enemy stop both from being drawn;
							// the explosion phase starts here.
							hero.setVisible(false);
							enemy.setAlive(false);
							isExplRunning = true;
						}
					}
					if (isExplRunning) {
						// showText is never cleared here, so the text keeps fading after the
						// explosion ends.
						showText = true;

						// isSoundPlaying is never reset, so the explosion sound plays once.
						if (!isSoundPlaying) {
							isSoundPlaying = true;
							playMusic(R.raw.explosion);
						}

						if (explosion != null) {
							explosion.draw(canvas);
							if (explosion.isAlive()) {
								explRect.left = 0;
								explRect.top = 0;
								explRect.right = width;
								explRect.bottom = height;
								// While alive the explosion is updated against the whole screen;
								// once dead, the phase ends.
								explosion.update(explRect);
							} else {
								isExplRunning = false;
							}
						}
					}
					
					if (showText) {
						circleCounter2++;
						if (circleCounter2 > 2) {

							circleCounter2 = 0;
							// Every third render alpha rises by 5 until it reaches at least 250
							// (17 climbs to 252), then falls by 15, clamped at 0. One-digit hex is
							// zero-padded so the colour string stays #AARRGGBB, e.g. 12 gives
							// "#0cFFFFFF".
							if (colorValueText < 250 && !fadingOut) {
								colorValueText += 5;
								colorAlphaText = Integer.toHexString(colorValueText);
								if (colorAlphaText.length() == 1) {
									colorAlphaText = "0" + colorAlphaText;
								}

							} else {
								fadingOut = true;
								colorValueText -= 15;
								if (colorValueText < 0) {
									colorValueText = 0;
								}
								colorAlphaText = Integer.toHexString(colorValueText);
								if (colorAlphaText.length() == 1) {
									colorAlphaText = "0" + colorAlphaText;
								}
							}
						}
						paint.setTypeface(tfNormal);
						paint.setColor(Color.parseColor("#" + colorAlphaText
								+ "FFFFFF"));

						paint.setTextSize(getDeveloperTextMetrics());
						paint.getTextBounds(textDeveloper, 0,
								textDeveloper.length(), rectDeveloper);
						// The measured bounds centre the text horizontally, with the baseline half
						// its height below the screen middle.
						canvas.drawText(textDeveloper, width / 2
								- rectDeveloper.width() / 2, height / 2
								+ rectDeveloper.height() / 2, paint);

						// On the fall, 252 drops to 12 after 16 steps, which ends the intro.
						if (colorValueText <= 15 && fadingOut) {
							canFinish = true;
						}
					}
				} else {				
					counterStart += 1;
				}
			}
		}
	}

	private void generateNewExplosion() {
		if (explosion == null) {
			// Centred on the hero rectangle as it stood when built, which is where the hit
			// happens.
			explosion = new Explosion(MainGamePanel.EXPLOSION_SIZE, hero.getHeroRectPos().left
							+ heroBmp.getWidth() / 2, hero
							.getHeroRectPos().top + heroBmp.getHeight() / 2);			
		} else if(explosion.getState() == Explosion.STATE_DEAD) {
			explosion = new Explosion(MainGamePanel.EXPLOSION_SIZE, hero.getHeroRectPos().left
					+ heroBmp.getWidth() / 2, hero
					.getHeroRectPos().top + heroBmp.getHeight() / 2);
		}
	}

	private void generateNewStars() {
		if (stars == null) {
			// 50 stars scattered over the whole screen.
			stars = new Stars(50, 0, 0, width, height);
			stars.setValues();
		}
	}

	/**
	 * Play music.
	 * 
	 * @param idRaw
	 *            int id raw.
	 */
	private void playMusic(int idRaw) {
		// When music is off, nothing is created or played; any earlier player is reset and
		// released before it is replaced.
		if (gameMusicState) {
			if (playerGameMusic != null) {
				playerGameMusic.reset();
				playerGameMusic.release();
			}
			playerGameMusic = MediaPlayer.create(context, idRaw);
			playerGameMusic.setLooping(false);
			playerGameMusic.setVolume(MainGamePanel.DEFAULT_VOLUME_MUSIC,
					MainGamePanel.DEFAULT_VOLUME_MUSIC);
			playerGameMusic.seekTo(0);
			playerGameMusic.start();			
		}
	}

	public float getDeveloperTextMetrics() {
		// E.g. a height of 960 gives 80-pixel text.
		return height / 12.0f;
		
	}
	
	public void recycleBitmap() {
		// After this render skips drawing, since it checks isRecycled first.
		enemyBmp.recycle();
		heroBmp.recycle();
		if (playerGameMusic != null) {
			playerGameMusic.release();
		}
	}
	
	public float getScaleFactorStar(Context context) {				
		// E.g. a width of 1250 gives 0.5.
		return width / 2500f;
	}
	
	public boolean isFinished() {
		// Only true once the text has faded back to an alpha of 15 or less.
		return canFinish;
	}

}
