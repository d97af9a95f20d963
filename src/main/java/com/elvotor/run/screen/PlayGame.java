/*
 * Runs one screen of an arcade game. It loads and scales the sprite bitmaps, splits the screen
 * into a play board and a control board, and draws each frame in render according to the inherited
 * state: tutorial, running, settings or game over. A touch on the control board is stored by
 * setHeroPos and mapped in render onto a hero position on the play board, while enemies bounce and
 * animate there. The public isColliding* methods apply the game rules: item pickups raise the
 * score and spawn enemies, shields or portals, and an enemy hit either costs a shield ring or ends
 * the run. The best score and the left-handed choice are persisted in SharedPreferences; the
 * clock, fade alphas and spawn targets are fields shared by render and the collision methods.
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
import android.os.SystemClock;

import com.elvotor.run.R;
import com.elvotor.run.model.Enemy;
import com.elvotor.run.model.Explosion;
import com.elvotor.run.model.Hero;
import com.elvotor.run.model.Item;
import com.elvotor.run.model.Portal;
import com.elvotor.run.model.Shield;
import com.elvotor.run.model.Sprite;
import com.elvotor.run.model.Stars;
import com.elvotor.run.util.MyPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;

/**
 * Uses width, height, state, State, generateRandomNumber and an overridden getScaleFactor from
 * Sprite, because none of them is declared here. All positions are screen pixels derived from
 * those inherited dimensions.
 */
public class PlayGame extends Sprite {

    /**
     * ARGB colors. The play-board color fills the whole canvas first, and the control-board
     * rectangle and the delimiter line are then drawn over it.
     */
    private static final int COLOR_PLAYBOARD = 0xFF0D1E38;
    private static final int COLOR_CONTROLBOARD = 0xFF490000;
    private static final int COLOR_DELIMITER = 0xFF890000;

    /**
     * Six-digit RRGGBB strings. render prefixes a two-digit hex alpha and passes "#AARRGGBB" to
     * Color.parseColor, so each must stay exactly six hex digits.
     */
    private static final String COLOR_SETT_BG = "000000";
    private static final String COLOR_SETT_APP = "FFFFFF";
    /**
     * The HUD text color has alpha 0x33; the settings label switches to alpha 0xBB while
     * isTouchedSett is set.
     */
    private static final int COLOR_TEXT = 0x33FFFFFF;
    private static final int COLOR_TEXT_TOUCHED = 0xBBFFFFFF;
    private static final int COLOR_DELIMITER_STROKE = 7;

    /**
     * Number of pulse radii built by getRadiusArray, so the touch circle cycles through 10 sizes.
     */
    private static final int NEXT_LEVEL_VALUE = 10;
    private static final int TEXT_SIDE_SPACE_W = 15;
    private static final int TEXT_TUT_SIDE_SPACE_W = 50;
    private static final int TEXT_SIDE_SPACE_H = 10;
    private static final int TEXT_BTW_SPACE_H = 8;
    /**
     * Points per shield spawn and the first portal target: a shield appears whenever scoreCounter
     * reaches a multiple of 10, and scoreCounterFull starts at and is reset to 10.
     */
    private static final int SHIELD_DISPLAY_VALUE = 10;
    /**
     * Minimum gap kept between a spawned sprite and the play-board edges.
     */
    private static final int ITEM_CORNERS_PADD = 15;
    /**
     * Half-width of the clear zone around a new item, shield or portal, which must not overlap the
     * hero; it is also passed to Stars.
     */
    private static final int GENERATION_ITEM_SPACE = 50;
    /**
     * Larger clear zone for enemies, so a new enemy cannot appear within 100 px of the hero.
     */
    private static final int GENERATION_ENEMY_SPACE = 100;
    /**
     * Base radius of the touch pulse circle, grown by CIRCLE_RADIUS_ADD per step: 15, 20, … 60.
     */
    private static final int CIRCLE_RADIUS = 15;
    private static final int CIRCLE_RADIUS_ADD = 5;
    private static final int SHIELD_STROKE = 2;
    /**
     * Extra radius beyond half the hero width for shield rings 1, 2 and 3. One ring is drawn per
     * shield level.
     */
    private static final int SHIELD1_CIRCLE_RADIUS = 5;
    private static final int SHIELD2_CIRCLE_RADIUS = 10;
    private static final int SHIELD3_CIRCLE_RADIUS = 15;
    private static final int SHIELD_COLOR = 0x66FF8228;
    private static final int COLOR_CIRCLE_LINE = 0x44FF0000;
    private static final int COLOR_CIRCLE_LINE_BORDER = 0x88FF0000;
    private static final int COLOR_CIRCLE_STROKE = 3;
    private static final int COLOR_CONTROL_LINE = 0x44E00000;
    private static final int COLOR_CONTROL_STROKE = 3;
    private static final int COLOR_TUT_BG = 0x88000000;
    private static final int COLOR_TUT_CONTINUE = 0x44FFFFFF;
    private static final String COLOR_TUT_CONTROL = "7F0000";
    private static final String COLOR_TUT_LINE_1 = "FFFFFF";
    private static final String COLOR_TUT_LINE_2 = "E72C4A";
    private static final String COLOR_TUT_LINE_3 = "FFEF00";
    private static final String COLOR_TUT_LINE_4 = "FF8229";
    private static final String COLOR_TUT_LINE_5 = "00FFFF";
    /**
     * Array sizes and random type ranges. Each must equal the number of bitmaps stored into the
     * matching array in getArrayBitmaps, or indexing by type would go out of range.
     */
    private static final int AMOUNT_HERO = 8;
    private static final int AMOUNT_ENEMY = 12;
    private static final int AMOUNT_ITEM = 8;
    private static final int AMOUNT_SHIELD = 6;
    /**
     * Upper bound passed to generateRandomNumber for each enemy speed axis; the sign is chosen
     * separately.
     */
    private static final int ENEMY_SPEED_MAX = 5;
    private static final int EXPLOSION_SIZE = 100;
    /**
     * Button alpha once the fade-in has ended: 100 while the button is touched and 255 otherwise.
     * SETT_BTN_ALPHA_ON also caps the settings and game-over dimming overlays at alpha 100.
     */
    private static final int SETT_BTN_ALPHA_ON = 100;
    private static final int SETT_BTN_ALPHA_OFF = 255;

    private final Context context;

    private final Random rand;
    private String textApp;
    private String textGameOver;
    private String textYourScore;
    private String textScore;
    private String textTime;
    private String textReach;
    private String textContinue;
    private String textBestScore;
    private String textSett;
    /**
     * Two-digit hex alpha strings for the fades. They are rebuilt from the matching colorValue*
     * ints and prefixed to the RRGGBB constants.
     */
    private String colorAlpha = "11";
    private String colorAlphaSett = "11";
    private String colorAlphaApp = "11";
    private String colorAlphaOver = "11";
    /**
     * Integer forms of the alpha strings above. These are the values that actually count up each
     * frame.
     */
    private int colorValue;
    private int colorValueSett;
    private int colorValueApp;
    private int colorValueOver;
    /**
     * Touch flags read by render. isTouched enables hero steering; the others only pick the dimmed
     * alpha for their button or the settings label.
     */
    public boolean isTouched;
    public boolean isTouchedPlay;
    public boolean isTouchedRestart;
    public boolean isTouchedRestart2;
    public boolean isTouchedLeft;
    public boolean isTouchedSound;
    public boolean isTouchedRate;
    public boolean isTouchedExit;
    public boolean isTouchedSett;
    /**
     * Hit and draw rectangles for the settings and game-over buttons. They are built in
     * setDefaultValues and tested by the isColliding* button methods.
     */
    private Rect playRect;
    private Rect restartRect;
    private Rect restart2Rect;
    private Rect leftRect;
    private Rect soundRect;
    private Rect rateRect;
    private Rect exitRect;
    private Rect rectSettText;
    private Rect settUniRect;
    /**
     * Points added per item pickup, to both scoreInt and scoreCounter.
     */
    private int scoreValue;
    /**
     * Number of shield rings, kept between 0 and 3. Each enemy hit with a ring removes one instead
     * of ending the run.
     */
    private int shieldLevel;
    /**
     * Pickups since the last death. It drives shield spawns and the portal target, and
     * isCollidingEnemy resets it, whereas restartGame does not.
     */
    private long scoreCounter;
    private long scoreCounterFull;
    /**
     * Displayed score of the current run. It is saved as best score on death and zeroed by
     * restartGame.
     */
    private long scoreInt;
    private long bestScore;
    /**
     * Run time in milliseconds, advanced in whole seconds by render while the game is running.
     * timeLastCalled holds the elapsedRealtime of the last tick.
     */
    private long timeCounter;
    private long timeLastCalled;
    private SimpleDateFormat timeFormat;
    private int touchedX, touchedY;
    private int oldTouchedX, oldTouchedY;
    /**
     * Frame counter shared by the tutorial, settings and game-over fades to pace alpha steps.
     */
    private int counter;
    private int selectedHero;
    /**
     * Radii for the touch pulse; circleCounter indexes it and circleCounter2 counts frames per
     * step.
     */
    private int[] radiusArray;
    private int circleCounter;
    private int circleCounter2;
    /**
     * Height of one of five equal tutorial text rows.
     */
    private int heightTutRow;
    private Rect explRect;
    private Explosion explosion;
    private String textLine1;
    private String textLine2;
    private String textLine3;
    private String textLine4;
    private String textLine5;
    private String textControlPad;

    /**
     * Fills radiusArray with NEXT_LEVEL_VALUE radii in steps of 5: index 0 is 15 and index 9 is
     * 60. render indexes it with circleCounter, so it must exist before the first frame.
     */
    private void getRadiusArray() {
        radiusArray = new int[NEXT_LEVEL_VALUE];
        int radCounter = CIRCLE_RADIUS;
        for (int i = 0; i < radiusArray.length; i++) {
            radiusArray[i] = radCounter;
            radCounter += CIRCLE_RADIUS_ADD;
        }
    }

    /**
     * The order matters. getPrefs sets leftHanded before setBoards uses it. getArrayBitmaps sets
     * enemyBmp1 and the button bitmaps before getBitmaps and setDefaultValues read them.
     * setDefaultValues creates hero, item and rects before generateNewHero and generateNewItem
     * fill them, and the hero position must exist before generateNewItem avoids it.
     */
    public PlayGame(Context context) {
        super(context);
        this.context = context;
        getPrefs();
        this.rand = new Random();
        getValues();
        setBoards();
        getRadiusArray();
        getArrayBitmaps();
        getBitmaps();
        setDefaultValues();
        generateNewHero();
        generateNewItem();
        generateNewStars();
    }

    /**
     * Sprite sheets indexed by enemy row, item type, shield type and selectedHero. Sizes follow
     * the AMOUNT_* constants.
     */
    private Bitmap[] enemyArray;
    private Bitmap[] itemArray;
    private Bitmap[] shieldArray;
    private Bitmap[] heroArray;

    private Bitmap heroBmp1;
    private Bitmap portalBmp;
    private Bitmap itemBmp1;
    private Bitmap enemyBmp1;
    private Bitmap shieldBmp1;
    private Bitmap playBmp;
    private Bitmap restartBmp;
    private Bitmap leftOnBmp;
    private Bitmap leftOffBmp;
    private Bitmap soundOnBmp;
    private Bitmap soundOffBmp;
    private Bitmap rateBmp;
    private Bitmap exitBmp;
    /**
     * Size of one enemy animation frame: the full bitmap height and half its width.
     */
    private int enemyBmpW;
    private int enemyBmpH;

    /**
     * Decodes all game sprites at the height-based scale and fills the four arrays. It keeps the
     * first bitmap of each kind in a field as the size reference for placement and collision. The
     * menu buttons use the width-based scale instead. Finally it picks the starting hero sprite.
     */
    private void getArrayBitmaps() {
        this.enemyBmp1 = returnScaledBitmap(R.drawable.enemy1, getScaleFactor(context));
        final Bitmap enemyBmp2 = returnScaledBitmap(R.drawable.enemy2, getScaleFactor(context));
        final Bitmap enemyBmp3 = returnScaledBitmap(R.drawable.enemy3, getScaleFactor(context));
        final Bitmap enemyBmp4 = returnScaledBitmap(R.drawable.enemy4, getScaleFactor(context));
        final Bitmap enemyBmp5 = returnScaledBitmap(R.drawable.enemy5, getScaleFactor(context));
        final Bitmap enemyBmp6 = returnScaledBitmap(R.drawable.enemy6, getScaleFactor(context));
        final Bitmap enemyBmp7 = returnScaledBitmap(R.drawable.enemy7, getScaleFactor(context));
        final Bitmap enemyBmp8 = returnScaledBitmap(R.drawable.enemy8, getScaleFactor(context));
        final Bitmap enemyBmp9 = returnScaledBitmap(R.drawable.enemy9, getScaleFactor(context));
        final Bitmap enemyBmp10 = returnScaledBitmap(R.drawable.enemy10, getScaleFactor(context));
        final Bitmap enemyBmp11 = returnScaledBitmap(R.drawable.enemy11, getScaleFactor(context));
        final Bitmap enemyBmp12 = returnScaledBitmap(R.drawable.enemy12, getScaleFactor(context));
        enemyArray = new Bitmap[AMOUNT_ENEMY];
        enemyArray[0] = enemyBmp1;
        enemyArray[1] = enemyBmp2;
        enemyArray[2] = enemyBmp3;
        enemyArray[3] = enemyBmp4;
        enemyArray[4] = enemyBmp5;
        enemyArray[5] = enemyBmp6;
        enemyArray[6] = enemyBmp7;
        enemyArray[7] = enemyBmp8;
        enemyArray[8] = enemyBmp9;
        enemyArray[9] = enemyBmp10;
        enemyArray[10] = enemyBmp11;
        enemyArray[11] = enemyBmp12;

        this.shieldBmp1 = returnScaledBitmap(R.drawable.shield1, getScaleFactor(context));
        final Bitmap shieldBmp2 = returnScaledBitmap(R.drawable.shield2, getScaleFactor(context));
        final Bitmap shieldBmp3 = returnScaledBitmap(R.drawable.shield3, getScaleFactor(context));
        final Bitmap shieldBmp4 = returnScaledBitmap(R.drawable.shield4, getScaleFactor(context));
        final Bitmap shieldBmp5 = returnScaledBitmap(R.drawable.shield5, getScaleFactor(context));
        final Bitmap shieldBmp6 = returnScaledBitmap(R.drawable.shield6, getScaleFactor(context));
        shieldArray = new Bitmap[AMOUNT_SHIELD];
        shieldArray[0] = shieldBmp1;
        shieldArray[1] = shieldBmp2;
        shieldArray[2] = shieldBmp3;
        shieldArray[3] = shieldBmp4;
        shieldArray[4] = shieldBmp5;
        shieldArray[5] = shieldBmp6;

        this.itemBmp1 = returnScaledBitmap(R.drawable.item1, getScaleFactor(context));
        final Bitmap itemBmp2 = returnScaledBitmap(R.drawable.item2, getScaleFactor(context));
        final Bitmap itemBmp3 = returnScaledBitmap(R.drawable.item3, getScaleFactor(context));
        final Bitmap itemBmp4 = returnScaledBitmap(R.drawable.item4, getScaleFactor(context));
        final Bitmap itemBmp5 = returnScaledBitmap(R.drawable.item5, getScaleFactor(context));
        final Bitmap itemBmp6 = returnScaledBitmap(R.drawable.item6, getScaleFactor(context));
        final Bitmap itemBmp7 = returnScaledBitmap(R.drawable.item7, getScaleFactor(context));
        final Bitmap itemBmp8 = returnScaledBitmap(R.drawable.item8, getScaleFactor(context));
        itemArray = new Bitmap[AMOUNT_ITEM];
        itemArray[0] = itemBmp1;
        itemArray[1] = itemBmp2;
        itemArray[2] = itemBmp3;
        itemArray[3] = itemBmp4;
        itemArray[4] = itemBmp5;
        itemArray[5] = itemBmp6;
        itemArray[6] = itemBmp7;
        itemArray[7] = itemBmp8;

        this.heroBmp1 = returnScaledBitmap(R.drawable.hero1, getScaleFactor(context));
        final Bitmap heroBmp2 = returnScaledBitmap(R.drawable.hero2, getScaleFactor(context));
        final Bitmap heroBmp3 = returnScaledBitmap(R.drawable.hero3, getScaleFactor(context));
        final Bitmap heroBmp4 = returnScaledBitmap(R.drawable.hero4, getScaleFactor(context));
        final Bitmap heroBmp5 = returnScaledBitmap(R.drawable.hero5, getScaleFactor(context));
        final Bitmap heroBmp6 = returnScaledBitmap(R.drawable.hero6, getScaleFactor(context));
        final Bitmap heroBmp7 = returnScaledBitmap(R.drawable.hero7, getScaleFactor(context));
        final Bitmap heroBmp8 = returnScaledBitmap(R.drawable.hero8, getScaleFactor(context));
        heroArray = new Bitmap[AMOUNT_HERO];
        heroArray[0] = heroBmp1;
        heroArray[1] = heroBmp2;
        heroArray[2] = heroBmp3;
        heroArray[3] = heroBmp4;
        heroArray[4] = heroBmp5;
        heroArray[5] = heroBmp6;
        heroArray[6] = heroBmp7;
        heroArray[7] = heroBmp8;

        // Menu buttons scale with width / 1800, so on a 1800 px wide screen they keep their
        // resource size.
        this.playBmp = returnScaledBitmap(R.drawable.play, getScaleSettFactor(context));
        this.restartBmp = returnScaledBitmap(R.drawable.restart, getScaleSettFactor(context));
        this.leftOnBmp = returnScaledBitmap(R.drawable.lefthanded_on, getScaleSettFactor(context));
        this.leftOffBmp = returnScaledBitmap(R.drawable.lefthanded_off, getScaleSettFactor(context));
        this.soundOnBmp = returnScaledBitmap(R.drawable.sound_on, getScaleSettFactor(context));
        this.soundOffBmp = returnScaledBitmap(R.drawable.sound_off, getScaleSettFactor(context));
        this.rateBmp = returnScaledBitmap(R.drawable.rate, getScaleSettFactor(context));
        this.exitBmp = returnScaledBitmap(R.drawable.exit, getScaleSettFactor(context));

        // Random index into heroArray, with bounds 0 to length - 1. It is re-rolled on portal
        // entry and on death.
        this.selectedHero = generateRandomNumber(0, heroArray.length - 1);
    }

    /**
     * Needs enemyBmp1 from getArrayBitmaps. The portal is scaled like the other sprites.
     */
    private void getBitmaps() {
        this.portalBmp = returnScaledBitmap(R.drawable.portal, getScaleFactor(context));
        this.enemyBmpH = enemyBmp1.getHeight();
        // enemy bitmaps hold two animation frames side by side
        this.enemyBmpW = enemyBmp1.getWidth() / 2;
    }

    /**
     * Public so outside code can read them. leftHanded decides which side holds the control board;
     * soundState is only toggled here.
     */
    public boolean leftHanded;
    public boolean soundState;

    /**
     * Reads stored settings with defaults of right-handed, sound on and best score 0.
     */
    private void getPrefs() {
        final SharedPreferences settings = context.getSharedPreferences(MyPrefs.PREFS, Context.MODE_PRIVATE);
        this.leftHanded = settings.getBoolean(MyPrefs.LEFTHANDED, false);
        this.soundState = settings.getBoolean(MyPrefs.GAME_MUSIC, true);
        this.bestScore = settings.getLong(MyPrefs.BEST_SCORE, 0);
    }

    /**
     * Decodes the resource twice. The first pass with inJustDecodeBounds only fills outWidth and
     * outHeight, and the second decodes the pixels, which are then scaled. Example: a 64×32 source
     * at factor 2.0 becomes 128×64 after Math.round. The false flag turns off bilinear filtering
     * for the scale.
     */
    private Bitmap returnScaledBitmap(int id, float scaleFactor) {
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, bitmapOptions);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                id), Math.round(bitmapOptions.outWidth * scaleFactor),
                Math.round(bitmapOptions.outHeight * scaleFactor), false);
    }

    private Typeface tfNormal;

    /**
     * Loads localized strings and the font asset, and sets the starting game values. The screen
     * always opens in TUTORIAL state with no shields and a portal target of 10.
     */
    private void getValues() {
        this.scoreValue = 1;
        this.textApp = context.getResources().getString(R.string.app_name);
        this.textGameOver = context.getResources().getString(R.string.game_over);
        this.textYourScore = context.getResources().getString(R.string.your_score);
        this.textScore = context.getResources().getString(R.string.score);
        this.textTime = context.getResources().getString(R.string.time);
        this.textReach = context.getResources().getString(R.string.reach);
        this.textLine1 = context.getResources().getString(R.string.line_1);
        this.textLine2 = context.getResources().getString(R.string.line_2);
        this.textLine3 = context.getResources().getString(R.string.line_3);
        this.textLine4 = context.getResources().getString(R.string.line_4);
        this.textLine5 = context.getResources().getString(R.string.line_5);
        this.textControlPad = context.getResources().getString(R.string.controlpad);
        this.textContinue = context.getResources().getString(R.string.click_continue);
        this.textBestScore = context.getResources().getString(R.string.best_score);
        this.textSett = context.getResources().getString(R.string.settings);
        // The typeface comes from the app's assets folder and is used for all text drawn here.
        this.tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), "neon.ttf");
        this.shieldLevel = 0;
        this.scoreCounterFull = SHIELD_DISPLAY_VALUE;
        state = State.TUTORIAL;
        this.isTouchedSett = false;
    }

    private int playBoardLeft;
    private int playBoardRight;
    private int playBoardTop;
    private int playBoardBottom;
    private int controlBoardLeft;
    private int controlBoardRight;
    private int controlBoardTop;
    private int controlBoardBottom;

    /**
     * Gives the control board one third of the width, on the right by default or on the left when
     * leftHanded. Example, width 1200: right-handed play is 0–800 and control 800–1200;
     * left-handed control is 0–400 and play 400–1200. Both boards span the full height.
     */
    private void setBoards() {
        playBoardTop = 0;
        controlBoardTop = 0;
        playBoardBottom = height;
        controlBoardBottom = height;

        if (!leftHanded) {
            playBoardLeft = 0;
            playBoardRight = width - width / 3;
            controlBoardLeft = width - width / 3;
            controlBoardRight = width;
        } else {
            playBoardLeft = width / 3;
            playBoardRight = width;
            controlBoardLeft = 0;
            controlBoardRight = width / 3;
        }
    }

    /**
     * Single hero, item, shield and portal objects reused for the whole session; only their fields
     * are reset on respawn.
     */
    private Hero hero;
    private Item item;
    private Shield shield;
    private Portal portal;
    /**
     * Scratch rectangles rewritten on every spawn attempt or explosion update, so no new Rect is
     * allocated there.
     */
    private Rect itemRect;
    private Rect shieldRect;
    private Rect portalRect;

    private Rect enemyRect;

    /**
     * Recreates the sprite objects and the enemy list, then lays out the menu buttons. The width
     * is split into six blocks, each button is centered in its block, and the row sits at three
     * quarters of the height. Example, 1200×800: blocks are 200 wide, centers are at x = 100, 300,
     * … 1100, and the row center is y = 600.
     */
    public void setDefaultValues() {
        this.enemies = new ArrayList<Enemy>();
        this.item = new Item();
        this.hero = new Hero();
        this.shield = new Shield();
        this.portal = new Portal();
        this.itemRect = new Rect();
        this.shieldRect = new Rect();
        this.portalRect = new Rect();
        this.enemyRect = new Rect();
        this.explRect = new Rect();

        final int oneBlockW = width / 6;
        final int oneBlockH = height / 2;
        // Source rectangle of playBmp's size, used to draw every menu button; all buttons are
        // scaled with the same factor.
        this.settUniRect = new Rect(0, 0, playBmp.getWidth(), playBmp.getHeight());
        this.playRect = new Rect((oneBlockW * 1) - (oneBlockW / 2) - playBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - playBmp.getHeight() / 2, (oneBlockW * 1) - (oneBlockW / 2) + playBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + playBmp.getHeight() / 2);
        this.restartRect = new Rect((oneBlockW * 2) - (oneBlockW / 2) - restartBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - restartBmp.getHeight() / 2, (oneBlockW * 2) - (oneBlockW / 2) + restartBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + restartBmp.getHeight() / 2);
        this.leftRect = new Rect((oneBlockW * 3) - (oneBlockW / 2) - leftOffBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - leftOffBmp.getHeight() / 2, (oneBlockW * 3) - (oneBlockW / 2) + leftOffBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + leftOffBmp.getHeight() / 2);
        this.soundRect = new Rect((oneBlockW * 4) - (oneBlockW / 2) - soundOffBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - soundOffBmp.getHeight() / 2, (oneBlockW * 4) - (oneBlockW / 2) + soundOffBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + soundOffBmp.getHeight() / 2);
        this.rateRect = new Rect((oneBlockW * 5) - (oneBlockW / 2) - rateBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - rateBmp.getHeight() / 2, (oneBlockW * 5) - (oneBlockW / 2) + rateBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + rateBmp.getHeight() / 2);
        this.exitRect = new Rect((oneBlockW * 6) - (oneBlockW / 2) - exitBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - exitBmp.getHeight() / 2, (oneBlockW * 6) - (oneBlockW / 2) + exitBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + exitBmp.getHeight() / 2);
        // Restart button of the game-over screen, centered horizontally on the same row as the
        // settings buttons.
        this.restart2Rect = new Rect((width / 2) - restartBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH - restartBmp.getHeight() / 2, (width / 2) + restartBmp.getWidth() / 2, oneBlockH / 2 + oneBlockH + restartBmp.getHeight() / 2);

        this.oldTouchedX = 0;
        this.oldTouchedY = 0;
        this.touchedX = 0;
        this.touchedY = 0;
        this.heightTutRow = height / 5;

        this.scoreInt = 0;
        // Formats timeCounter as minutes:seconds. UTC keeps the local zone offset out of the
        // millisecond value, so 75000 ms shows as 01:15.
        this.timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.colorAlpha = "11";
        // Tutorial fade starts at alpha 0x11 = 17.
        this.colorValue = Integer.parseInt(colorAlpha, 16);

        refreshSettAlpha();
    }

    /**
     * Resets the settings, app-name and game-over fades to alpha 17, so the next overlay fades in
     * again from near transparent.
     */
    public void refreshSettAlpha() {
        this.colorAlphaSett = "11";
        this.colorValueSett = Integer.parseInt(colorAlphaSett, 16);
        this.colorAlphaApp = "11";
        this.colorValueApp = Integer.parseInt(colorAlphaApp, 16);
        this.colorAlphaOver = "11";
        this.colorValueOver = Integer.parseInt(colorAlphaOver, 16);
    }

    /**
     * Centers the hero on the play board. Example, width 1200, hero 60 wide: right-handed gives x
     * = 1200 − 800 − 30 = 370, centered on 400; left-handed gives x = 400 + 400 − 30 = 770,
     * centered on 800. The hero starts transparent and render fades it in.
     */
    private void generateNewHero() {
        if (leftHanded) {
            hero.setPosX(controlBoardRight + (playBoardRight - playBoardLeft) / 2 - heroBmp1.getWidth() / 2);
        } else {
            hero.setPosX(width - playBoardRight - heroBmp1.getWidth() / 2);
        }
        hero.setOpacity(0);
        hero.setPosY(height / 2 - heroBmp1.getHeight() / 2);
        hero.setVisible(true);
        // heroRectPos is the screen rectangle that render moves and that collisions test; heroRect
        // is the full-bitmap source rectangle.
        hero.setHeroRectPos(new Rect(hero.getPosX(), hero.getPosY(), hero.getPosX() + heroBmp1.getWidth(), hero.getPosY() + heroBmp1.getHeight()));
        hero.setHeroRect(new Rect(0, 0, heroBmp1.getWidth(), heroBmp1.getHeight()));
    }

    /**
     * Chooses a random item type and position inside the padded play board. It retries until the
     * item's box, grown by 50 px on every side, no longer overlaps the hero.
     */
    private void generateNewItem() {
        item.setVisible(true);
        item.setType(generateRandomNumber(0, AMOUNT_ITEM - 1));

        int resultX;
        int resultY;
        // pick positions until the padded area stays clear of the hero
        do {
            resultX = generateRandomNumber(playBoardLeft + ITEM_CORNERS_PADD, playBoardRight - itemBmp1.getWidth() - ITEM_CORNERS_PADD);
            resultY = generateRandomNumber(playBoardTop + ITEM_CORNERS_PADD, playBoardBottom - itemBmp1.getHeight() - ITEM_CORNERS_PADD);

            itemRect.left = resultX - GENERATION_ITEM_SPACE;
            itemRect.right = itemBmp1.getWidth() + resultX + GENERATION_ITEM_SPACE;
            itemRect.top = resultY - GENERATION_ITEM_SPACE;
            itemRect.bottom = (itemBmp1.getHeight() + resultY) + GENERATION_ITEM_SPACE;
        } while (itemRect.intersect(hero.getHeroRectPos()));

        item.setPosX(resultX);
        item.setPosY(resultY);
        // Items appear transparent; render raises opacity by 5 per frame until it reaches 255.
        item.setOpacity(0);
        item.setItemRectPos(new Rect(item.getPosX(), item.getPosY(), item.getPosX() + itemBmp1.getWidth(), item.getPosY() + itemBmp1.getHeight()));
        item.setItemRect(new Rect(0, 0, itemBmp1.getWidth(), itemBmp1.getHeight()));
    }

    /**
     * Same placement rule as generateNewItem, using the shield bitmap size and a random shield
     * type.
     */
    private void generateNewShield() {
        shield.setVisible(true);
        shield.setType(generateRandomNumber(0, AMOUNT_SHIELD - 1));

        int resultX;
        int resultY;
        do {
            resultX = generateRandomNumber(playBoardLeft + ITEM_CORNERS_PADD, playBoardRight - shieldBmp1.getWidth() - ITEM_CORNERS_PADD);
            resultY = generateRandomNumber(playBoardTop + ITEM_CORNERS_PADD, playBoardBottom - shieldBmp1.getHeight() - ITEM_CORNERS_PADD);

            shieldRect.left = resultX - GENERATION_ITEM_SPACE;
            shieldRect.right = shieldBmp1.getWidth() + resultX + GENERATION_ITEM_SPACE;
            shieldRect.top = resultY - GENERATION_ITEM_SPACE;
            shieldRect.bottom = shieldBmp1.getHeight() + resultY + GENERATION_ITEM_SPACE;
        } while (shieldRect.intersect(hero.getHeroRectPos()));

        shield.setPosX(resultX);
        shield.setPosY(resultY);
        shield.setOpacity(0);
        shield.setShieldRectPos(new Rect(shield.getPosX(), shield.getPosY(), shield.getPosX() + shieldBmp1.getWidth(), shield.getPosY() + shieldBmp1.getHeight()));
        shield.setShieldRect(new Rect(0, 0, shieldBmp1.getWidth(), shieldBmp1.getHeight()));
    }

    /**
     * Same placement rule for the single portal bitmap; portals have no type.
     */
    private void generateNewPortal() {
        portal.setVisible(true);

        int resultX;
        int resultY;
        do {
            resultX = generateRandomNumber(playBoardLeft + ITEM_CORNERS_PADD, playBoardRight - portalBmp.getWidth() - ITEM_CORNERS_PADD);
            resultY = generateRandomNumber(playBoardTop + ITEM_CORNERS_PADD, playBoardBottom - portalBmp.getHeight() - ITEM_CORNERS_PADD);

            portalRect.left = resultX - GENERATION_ITEM_SPACE;
            portalRect.right = portalBmp.getWidth() + resultX + GENERATION_ITEM_SPACE;
            portalRect.top = resultY - GENERATION_ITEM_SPACE;
            portalRect.bottom = portalBmp.getHeight() + resultY + GENERATION_ITEM_SPACE;
        } while (portalRect.intersect(hero.getHeroRectPos()));

        portal.setPosX(resultX);
        portal.setPosY(resultY);
        portal.setOpacity(0);
        portal.setPortalRectPos(new Rect(portal.getPosX(), portal.getPosY(), portal.getPosX() + portalBmp.getWidth(), portal.getPosY() + portalBmp.getHeight()));
        portal.setPortalRect(new Rect(0, 0, portalBmp.getWidth(), portalBmp.getHeight()));
    }

    /**
     * Live and fading enemies. render removes an enemy once its opacity reaches 0, and
     * clearEnemies empties the list on restart.
     */
    private ArrayList<Enemy> enemies;

    /**
     * Creates one enemy with a random sprite row and per-axis speeds of 1 to ENEMY_SPEED_MAX in a
     * random direction. Its position is chosen inside the padded play board and kept at least 100
     * px away from the hero.
     */
    public void generateEnemy() {
        final int row = generateRandomNumber(0, AMOUNT_ENEMY - 1);

        int speedX = generateRandomNumber(1, ENEMY_SPEED_MAX);
        int speedY = generateRandomNumber(1, ENEMY_SPEED_MAX);
        if (rand.nextBoolean()) {
            speedX = -speedX;
        }
        if (rand.nextBoolean()) {
            speedY = -speedY;
        }
        final Enemy enemy = new Enemy();
        // Source rectangle starts on the first animation frame, the left half of the sheet.
        enemy.setEnemyRect(0, 0, enemyBmpW, enemyBmpH);
        enemy.setCounter(0);
        // Starts at opacity 3. render adds 3 per frame, so the enemy becomes solid, and able to
        // collide, after 84 more frames at exactly 255.
        enemy.setOpacity(3);
        enemy.setAlive(true);
        enemy.setRow(row);
        enemy.setSpeedX(speedX);
        enemy.setSpeedY(speedY);

        int resultX;
        int resultY;
        do {
            // Placement bounds use the full sheet width, twice the drawn frame width, so the drawn
            // enemy also stays inside the board.
            resultX = generateRandomNumber(playBoardLeft + ITEM_CORNERS_PADD, playBoardRight - enemyBmp1.getWidth() - ITEM_CORNERS_PADD);
            resultY = generateRandomNumber(playBoardTop + ITEM_CORNERS_PADD, playBoardBottom - enemyBmp1.getHeight() - ITEM_CORNERS_PADD);

            enemyRect.left = resultX - GENERATION_ENEMY_SPACE;
            enemyRect.right = enemyBmp1.getWidth() + resultX + GENERATION_ENEMY_SPACE;
            enemyRect.top = resultY - GENERATION_ENEMY_SPACE;
            enemyRect.bottom = enemyBmp1.getHeight() + resultY + GENERATION_ENEMY_SPACE;
        }
        while (enemyRect.intersect(hero.getHeroRectPos()));

        enemy.setPosX(resultX);
        enemy.setPosY(resultY);
        enemies.add(enemy);
    }

    /**
     * Background star field bound to the play board. It is created once and moved by
     * generateNewStars when the boards change.
     */
    private Stars stars;

    /**
     * Draws one frame and also advances the animation state: the clock, fades, enemy movement and
     * the hero's position from the last touch. Calling it more often therefore speeds up the game.
     * Board backgrounds and stars are drawn in every state; the rest depends on state.
     */
    public void render(Canvas canvas) {
        // One Paint is reused for every draw in the frame. Later steps set their own color, alpha,
        // size and style, and settings made earlier in the frame stay in effect for them.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(COLOR_PLAYBOARD);
        canvas.drawPaint(paint);
        paint.setColor(COLOR_CONTROLBOARD);
        canvas.drawRect(controlBoardLeft, controlBoardTop, controlBoardRight, controlBoardBottom, paint);
        paint.setColor(COLOR_DELIMITER);
        paint.setStrokeWidth(COLOR_DELIMITER_STROKE);
        // The delimiter is drawn on the control board's inner edge, next to the play board.
        if (leftHanded) {
            canvas.drawLine(controlBoardRight, controlBoardTop, controlBoardRight, controlBoardBottom, paint);
        } else {
            canvas.drawLine(controlBoardLeft, controlBoardTop, controlBoardLeft, controlBoardBottom, paint);
        }

        if (stars != null) {
            stars.draw(canvas);
            stars.update();
        }

        // Running, settings and game over share the playfield drawing; settings and game over add
        // a dimming overlay on top. Any other state shows the tutorial.
        if (state == State.GAME_RUNNING || state == State.GAME_OVER || state == State.SETTINGS) {
            // Any exception in the HUD or enemy pass skips the rest of that pass for this frame;
            // the hero and pickups are still drawn after it.
            try {
                if (state == State.GAME_RUNNING) {
                    // Adds one second once more than 1000 ms have passed since the last tick. The
                    // clock therefore counts whole seconds and stops while in settings or game
                    // over.
                    if (SystemClock.elapsedRealtime() - timeLastCalled > 1000) {
                        timeCounter += 1000;
                        timeLastCalled = SystemClock.elapsedRealtime();
                    }
                }
                paint.setColor(COLOR_TEXT);
                paint.setTextSize(getTextMetrics());
                paint.setTypeface(tfNormal);
                // HUD lines: score, elapsed time, and the scoreCounterFull target for the next
                // portal.
                final String scoreFull = textScore + " " + scoreInt;
                final String timeFull = textTime + " " + timeFormat.format(timeCounter);
                final String reachFull = textReach + " " + scoreCounterFull;

                final Rect rectScoreText = new Rect();
                paint.getTextBounds(scoreFull, 0, scoreFull.length(), rectScoreText);
                final Rect rectTimeText = new Rect();
                paint.getTextBounds(timeFull, 0, timeFull.length(), rectTimeText);
                final Rect rectReachText = new Rect();
                paint.getTextBounds(reachFull, 0, reachFull.length(), rectReachText);
                // The three lines stack from the top of the play board. Each baseline adds the
                // previous text heights plus 8 px gaps to a 10 px top margin.
                canvas.drawText(scoreFull, leftHanded ? controlBoardRight + TEXT_SIDE_SPACE_W : TEXT_SIDE_SPACE_W, rectScoreText.height() + TEXT_SIDE_SPACE_H, paint);
                canvas.drawText(timeFull, leftHanded ? controlBoardRight + TEXT_SIDE_SPACE_W : TEXT_SIDE_SPACE_W, rectScoreText.height() + rectTimeText.height() + TEXT_BTW_SPACE_H + TEXT_SIDE_SPACE_H, paint);
                canvas.drawText(reachFull, leftHanded ? controlBoardRight + TEXT_SIDE_SPACE_W : TEXT_SIDE_SPACE_W, rectReachText.height() + rectTimeText.height() + rectScoreText.height() + TEXT_BTW_SPACE_H * 2 + TEXT_SIDE_SPACE_H, paint);

                paint.setTextSize(getMenuMetrics());
                paint.setTypeface(tfNormal);
                paint.setColor(isTouchedSett ? COLOR_TEXT_TOUCHED : COLOR_TEXT);
                // rectSettText is rebuilt here on each frame. isCollidingSett reads it, so this
                // branch must have run at least once before that method is called.
                rectSettText = new Rect();
                paint.getTextBounds(textSett, 0, textSett.length(), rectSettText);
                canvas.drawText(textSett, leftHanded ? controlBoardRight + TEXT_SIDE_SPACE_W : TEXT_SIDE_SPACE_W, height - TEXT_SIDE_SPACE_H, paint);

                paint.setTextSize(getMenuMetrics());
                paint.setTypeface(tfNormal);
                paint.setColor(COLOR_TEXT);
                Rect rectBestScoreText = new Rect();
                final String bestScoreFull = textBestScore + " " + bestScore;
                paint.getTextBounds(bestScoreFull, 0, bestScoreFull.length(), rectBestScoreText);
                // Right-aligned at the play board's right edge with a 15 px margin; in left-handed
                // mode that edge is the screen width.
                canvas.drawText(bestScoreFull, leftHanded ? width - rectBestScoreText.width() - TEXT_SIDE_SPACE_W : playBoardRight - rectBestScoreText.width() - TEXT_SIDE_SPACE_W, height - TEXT_SIDE_SPACE_H, paint);

                // An explicit Iterator is needed so faded-out enemies can be removed during the
                // pass without breaking the loop.
                final Iterator<Enemy> i = enemies.iterator();
                while (i.hasNext()) {
                    final Enemy enemy = i.next();
                    // An enemy at opacity 0 is neither drawn nor moved.
                    if (enemy.getOpacity() > 0) {
                        paint.setAlpha(enemy.getOpacity());
                        canvas.drawBitmap(enemyArray[enemy.getRow()], enemy.getEnemyRect(), new Rect(enemy.getPosX(), enemy.getPosY(), enemy.getPosX() + enemyBmpW, enemy.getPosY() + enemyBmpH), paint);

                        // Live enemies fade in and dead ones fade out in steps of 3. Starting from
                        // 3 these land exactly on 255 and on 0, so the == 0 removal below is
                        // always reached.
                        if (enemy.isAlive()) {
                            if (enemy.getOpacity() < 255) {
                                enemy.setOpacity(enemy.getOpacity() + 3);
                            }
                        } else {
                            if (enemy.getOpacity() > 0) {
                                enemy.setOpacity(enemy.getOpacity() - 3);
                            }
                        }

                        // Reverses a speed when the next step would cross a board edge. Example:
                        // right edge 800, frame width 40, posX 758, speedX 3 gives 798 > 797, so
                        // the enemy turns before moving.
                        if (enemy.getPosX() + enemyBmpW > playBoardRight - enemy.getSpeedX() || enemy.getPosX() + enemy.getSpeedX() < playBoardLeft) {
                            enemy.setSpeedX(-enemy.getSpeedX());
                        }
                        if (enemy.getPosY() + enemyBmpH > playBoardBottom - enemy.getSpeedY() || enemy.getPosY() + enemy.getSpeedY() < playBoardTop) {
                            enemy.setSpeedY(-enemy.getSpeedY());
                        }
                        enemy.setPosX(enemy.getPosX() + enemy.getSpeedX());
                        enemy.setPosY(enemy.getPosY() + enemy.getSpeedY());

                        // Every third frame toggles the animation frame between 0 and 1 and slides
                        // the source rectangle by one frame width over the two-frame sheet.
                        enemy.setCounter2(enemy.getCounter2() + 1);
                        if (enemy.getCounter2() > 2) {
                            enemy.setCounter2(0);
                            enemy.setCounter(enemy.getCounter() + 1);
                            if (enemy.getCounter() > 1) {
                                enemy.setCounter(0);
                            }
                            enemy.getEnemyRect().left = enemy.getCounter() * enemyBmpW;
                            enemy.getEnemyRect().right = (enemy.getCounter() * enemyBmpW) + enemyBmpW;
                        }
                        if (enemy.getOpacity() == 0) {
                            i.remove();
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // The hero is hidden after death, which also stops steering, rings and hero
            // collisions.
            if (hero.getVisible()) {
                if (shieldLevel > 0) {
                    paint.setColor(SHIELD_COLOR);
                    paint.setStrokeWidth(SHIELD_STROKE);
                    paint.setStyle(Paint.Style.STROKE);
                    // Draws one concentric ring per shield level around the hero's center, at
                    // radii of half the hero width plus 5, 10 and 15.
                    canvas.drawCircle(hero.getHeroRectPos().left + heroBmp1.getWidth() / 2, hero.getHeroRectPos().top + heroBmp1.getHeight() / 2, heroBmp1.getWidth() / 2 + SHIELD1_CIRCLE_RADIUS, paint);
                    if (shieldLevel > 1) {
                        canvas.drawCircle(hero.getHeroRectPos().left + heroBmp1.getWidth() / 2, hero.getHeroRectPos().top + heroBmp1.getHeight() / 2, heroBmp1.getWidth() / 2 + SHIELD2_CIRCLE_RADIUS, paint);
                        if (shieldLevel > 2) {
                            canvas.drawCircle(hero.getHeroRectPos().left + heroBmp1.getWidth() / 2, hero.getHeroRectPos().top + heroBmp1.getHeight() / 2, heroBmp1.getWidth() / 2 + SHIELD3_CIRCLE_RADIUS, paint);
                        }
                    }
                }
                // Hero fades in by 5 per frame from 0, reaching exactly 255 after 51 frames.
                paint.setAlpha(hero.getOpacity());
                canvas.drawBitmap(heroArray[selectedHero], hero.getHeroRect(), hero.getHeroRectPos(), paint);

                if (hero.getOpacity() < 255) {
                    hero.setOpacity(hero.getOpacity() + 5);
                }
            }

            // Item, shield and portal each fade in by 5 per frame the same way while visible.
            if (item.isVisible()) {
                paint.setAlpha(item.getOpacity());
                canvas.drawBitmap(itemArray[item.getType()], item.getItemRect(), item.getItemRectPos(), paint);
                if (item.getOpacity() < 255) {
                    item.setOpacity(item.getOpacity() + 5);
                }
            }

            if (shield.isVisible()) {
                paint.setAlpha(shield.getOpacity());
                canvas.drawBitmap(shieldArray[shield.getType()], shield.getShieldRect(), shield.getShieldRectPos(), paint);
                if (shield.getOpacity() < 255) {
                    shield.setOpacity(shield.getOpacity() + 5);
                }
            }

            if (portal.isVisible()) {
                paint.setAlpha(portal.getOpacity());
                canvas.drawBitmap(portalBmp, portal.getPortalRect(), portal.getPortalRectPos(), paint);
                if (portal.getOpacity() < 255) {
                    portal.setOpacity(portal.getOpacity() + 5);
                }
            }

            if (isTouched && hero.getVisible()) {
                // When the touch is on the control board, lines are drawn from its four corners to
                // the touch point.
                if ((leftHanded && touchedX < controlBoardRight) || (!leftHanded && touchedX > controlBoardLeft)) {
                    paint.setColor(COLOR_CONTROL_LINE);
                    paint.setStrokeWidth(COLOR_CONTROL_STROKE);
                    canvas.drawLine(controlBoardLeft, controlBoardTop, touchedX, touchedY, paint);
                    canvas.drawLine(controlBoardRight, controlBoardTop, touchedX, touchedY, paint);
                    canvas.drawLine(controlBoardLeft, controlBoardBottom, touchedX, touchedY, paint);
                    canvas.drawLine(controlBoardRight, controlBoardBottom, touchedX, touchedY, paint);
                }

                // map the touch position in the control board onto the play board
                if (leftHanded) {
                    // Scales the touch's share of the left control board onto the play board.
                    // Example, width 1200, control 0–400: a touch at x 200 gives 800 × 0.5 + 400 =
                    // 800 as the hero's left edge. The result is then clamped so the hero stays on
                    // the board.
                    int resultX = (int) ((width - controlBoardRight) * ((float) touchedX / controlBoardRight) + controlBoardRight);
                    if (resultX < playBoardLeft) {
                        resultX = playBoardLeft;
                    } else if (resultX + heroBmp1.getWidth() > playBoardRight) {
                        resultX = playBoardRight - heroBmp1.getWidth();
                    }
                    hero.getHeroRectPos().left = resultX;
                    hero.getHeroRectPos().right = resultX + heroBmp1.getWidth();
                } else {
                    // The control board's fraction is scaled by controlBoardLeft, which here
                    // equals the play-board width, and the hero width is added to give the right
                    // edge. Example, control 800–1200, hero 60: a touch at 1000 gives 400 × 0.5 +
                    // 60 = 460, so the hero spans 400 to 460.
                    int resultX = (int) (controlBoardLeft * ((float) (touchedX - controlBoardLeft) / (controlBoardRight - controlBoardLeft)) + heroBmp1.getWidth());
                    if (resultX > playBoardRight) {
                        resultX = playBoardRight;
                    } else if (resultX - heroBmp1.getWidth() < playBoardLeft) {
                        // The clamp here assumes playBoardLeft is 0, which holds in right-handed
                        // mode, so the hero's left edge becomes 0.
                        resultX = heroBmp1.getWidth();
                    }
                    hero.getHeroRectPos().left = resultX - heroBmp1.getWidth();
                    hero.getHeroRectPos().right = resultX;
                }

                // The clamp writes back into touchedY. The hero's top, and the pulse circle drawn
                // below, therefore both use the clamped value.
                if (touchedY < playBoardTop) {
                    touchedY = playBoardTop;
                } else if (touchedY + heroBmp1.getHeight() > playBoardBottom) {
                    touchedY = playBoardBottom - heroBmp1.getHeight();
                }
                hero.getHeroRectPos().top = touchedY;
                hero.getHeroRectPos().bottom = touchedY + heroBmp1.getHeight();

                paint.setColor(COLOR_CIRCLE_LINE);
                paint.setStrokeWidth(COLOR_CIRCLE_STROKE);
                // The pulse circle is drawn only while it fits inside the control board. Its
                // radius steps to the next radiusArray entry every third frame and wraps after 60
                // back to 15.
                if (leftHanded && touchedX + radiusArray[circleCounter] < controlBoardRight) {
                    canvas.drawCircle(touchedX, touchedY, radiusArray[circleCounter], paint);
                    circleCounter2++;
                    if (circleCounter2 > 2) {
                        circleCounter2 = 0;
                        circleCounter++;
                        if (circleCounter > radiusArray.length - 1) {
                            circleCounter = 0;
                        }
                    }
                } else if (!leftHanded && touchedX - radiusArray[circleCounter] > controlBoardLeft) {
                    // Right-handed mode also draws a 1 px larger outline in the stronger border
                    // color.
                    canvas.drawCircle(touchedX, touchedY, radiusArray[circleCounter], paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(COLOR_CIRCLE_LINE_BORDER);
                    canvas.drawCircle(touchedX, touchedY, radiusArray[circleCounter] + 1, paint);
                    circleCounter2++;
                    if (circleCounter2 > 2) {
                        circleCounter2 = 0;
                        circleCounter++;
                        if (circleCounter > radiusArray.length - 1) {
                            circleCounter = 0;
                        }
                    }
                } else {
                    // Resets the pulse when the circle would cross the delimiter, so it restarts
                    // from the smallest radius.
                    circleCounter = 0;
                    circleCounter2 = 0;
                }
            }

            // The explosion runs after a fatal hit. It is drawn each frame and updated with the
            // play board as its bounds until it reports it is no longer alive.
            if (isExplRunning && explosion != null) {
                explosion.draw(canvas);
                if (explosion.isAlive()) {
                    explRect.left = playBoardLeft;
                    explRect.top = playBoardTop;
                    explRect.right = playBoardRight;
                    explRect.bottom = playBoardBottom;
                    explosion.update(explRect);
                } else {
                    isExplRunning = false;
                }
            }

            // Settings overlay. Each frame the overlay alpha rises by 5 up to 100 and the title
            // alpha by 10 up to 247. displaySettings starts the overlay at 0, and refreshSettAlpha
            // starts the title at 17.
            if (state == State.SETTINGS) {
                counter++;
                // counter is reset right after it is incremented, so this step runs on every
                // frame.
                if (counter >= 1) {
                    counter = 0;
                    if (colorValueSett < SETT_BTN_ALPHA_ON) {
                        colorValueSett = colorValueSett + 5;
                        colorAlphaSett = Integer.toHexString(colorValueSett);
                    }
                    if (colorValueApp < 245) {
                        colorValueApp = colorValueApp + 10;
                        colorAlphaApp = Integer.toHexString(colorValueApp);
                    }
                    // Integer.toHexString gives one digit for values under 16, such as 5 → "5".
                    // The leading zero keeps the "#AARRGGBB" string at eight digits for
                    // Color.parseColor.
                    if (colorAlphaSett.length() == 1) {
                        colorAlphaSett = "0" + colorAlphaSett;
                    }
                    if (colorAlphaApp.length() == 1) {
                        colorAlphaApp = "0" + colorAlphaApp;
                    }
                }
                // A black layer over the whole screen, using the faded alpha.
                paint.setColor(Color.parseColor("#" + colorAlphaSett + COLOR_SETT_BG));
                canvas.drawRect(0, 0, width, height, paint);

                paint.setTextSize(getSettMetrics());
                paint.setTypeface(tfNormal);
                paint.setColor(Color.parseColor("#" + colorAlphaApp + COLOR_SETT_APP));
                final Rect rectAppNameText = new Rect();
                paint.getTextBounds(textApp, 0, textApp.length(), rectAppNameText);
                // App name centered horizontally with its vertical center at a quarter of the
                // height.
                canvas.drawText(textApp, width / 2 - rectAppNameText.width() / 2, height / 4 + rectAppNameText.height() / 2, paint);

                // While the title is still fading in, the buttons share its alpha; after that each
                // shows 100 when touched or 255 otherwise. The left-handed and sound buttons show
                // the bitmap for their current setting.
                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedPlay ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(playBmp, settUniRect, playRect, paint);
                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedRestart ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(restartBmp, settUniRect, restartRect, paint);
                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedLeft ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(leftHanded ? leftOnBmp : leftOffBmp, settUniRect, leftRect, paint);
                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedSound ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(soundState ? soundOnBmp : soundOffBmp, settUniRect, soundRect, paint);
                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedRate ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(rateBmp, settUniRect, rateRect, paint);
                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedExit ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(exitBmp, settUniRect, exitRect, paint);
            }

            // Game-over overlay with the same fade rules as settings, but with its own overlay
            // alpha, colorValueOver.
            if (state == State.GAME_OVER) {
                counter++;
                if (counter >= 1) {
                    counter = 0;
                    if (colorValueOver < SETT_BTN_ALPHA_ON) {
                        colorValueOver = colorValueOver + 5;
                        colorAlphaOver = Integer.toHexString(colorValueOver);
                    }
                    if (colorValueApp < 245) {
                        colorValueApp = colorValueApp + 10;
                        colorAlphaApp = Integer.toHexString(colorValueApp);
                    }
                    if (colorAlphaOver.length() == 1) {
                        colorAlphaOver = "0" + colorAlphaOver;
                    }
                    if (colorAlphaApp.length() == 1) {
                        colorAlphaApp = "0" + colorAlphaApp;
                    }
                }
                paint.setColor(Color.parseColor("#" + colorAlphaOver + COLOR_SETT_BG));
                canvas.drawRect(0, 0, width, height, paint);
                paint.setTextSize(getGameOverMetrics());
                paint.setTypeface(tfNormal);
                paint.setColor(Color.parseColor("#" + colorAlphaApp + COLOR_SETT_APP));
                final Rect rectGameOverText = new Rect();
                paint.getTextBounds(textGameOver, 0, textGameOver.length(), rectGameOverText);
                // "Game over" is centered on y = height / 8 and the score line on y = 3 × height /
                // 8.
                canvas.drawText(textGameOver, width / 2 - rectGameOverText.width() / 2, height / 4 - (height / 4) / 2 + rectGameOverText.height() / 2, paint);

                final Rect rectYourScoreText = new Rect();
                final String yourScore = textYourScore + " " + scoreInt;
                paint.getTextBounds(yourScore, 0, yourScore.length(), rectYourScoreText);
                canvas.drawText(yourScore, width / 2 - rectYourScoreText.width() / 2, height / 4 * 2 - (height / 4) / 2 + rectYourScoreText.height() / 2, paint);

                paint.setAlpha(colorValueApp < 245 ? colorValueApp : isTouchedRestart2 ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
                canvas.drawBitmap(restartBmp, settUniRect, restart2Rect, paint);
            }
        } else if (state == State.TUTORIAL) {
            paint.setColor(COLOR_TUT_BG);
            canvas.drawRect(0, 0, width, height, paint);
            paint.setTextSize(getTextTutMetrics());
            paint.setTypeface(tfNormal);

            final Rect rectLine1Text = new Rect();
            paint.getTextBounds(textLine1, 0, textLine1.length(), rectLine1Text);
            final Rect rectLine2Text = new Rect();
            paint.getTextBounds(textLine2, 0, textLine2.length(), rectLine2Text);
            final Rect rectLine3Text = new Rect();
            paint.getTextBounds(textLine3, 0, textLine3.length(), rectLine3Text);
            final Rect rectLine4Text = new Rect();
            paint.getTextBounds(textLine4, 0, textLine4.length(), rectLine4Text);
            final Rect rectLine5Text = new Rect();
            paint.getTextBounds(textLine5, 0, textLine5.length(), rectLine5Text);

            counter++;
            if (counter >= 2) {
                counter = 0;
                if (colorValue < 250) {
                    colorValue = colorValue + 5;
                    colorAlpha = Integer.toHexString(colorValue);
                }
            }
            // Left-handed layout right-aligns the lines with a 50 px margin and puts the continue
            // hint in the bottom-left corner.
            if (leftHanded) {
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_1));
                canvas.drawText(textLine1, width - rectLine1Text.width() - TEXT_TUT_SIDE_SPACE_W, heightTutRow - heightTutRow / 2 + rectLine1Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_2));
                canvas.drawText(textLine2, width - rectLine2Text.width() - TEXT_TUT_SIDE_SPACE_W, heightTutRow * 2 - heightTutRow / 2 + rectLine2Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_3));
                canvas.drawText(textLine3, width - rectLine3Text.width() - TEXT_TUT_SIDE_SPACE_W, heightTutRow * 3 - heightTutRow / 2 + rectLine3Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_4));
                canvas.drawText(textLine4, width - rectLine4Text.width() - TEXT_TUT_SIDE_SPACE_W, heightTutRow * 4 - heightTutRow / 2 + rectLine4Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_5));
                canvas.drawText(textLine5, width - rectLine5Text.width() - TEXT_TUT_SIDE_SPACE_W, heightTutRow * 5 - heightTutRow / 2 + rectLine5Text.height() / 2, paint);
                paint.setTextSize(getTextControlPadMetrics());
                final Rect rectControlPadText = new Rect();
                paint.getTextBounds(textControlPad, 0, textControlPad.length(), rectControlPadText);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_CONTROL));
                // The control board starts at x 0 here, so half its width is its center.
                canvas.drawText(textControlPad, (controlBoardRight - controlBoardLeft) / 2 - rectControlPadText.width() / 2, height / 2 + rectControlPadText.height() / 2, paint);

                paint.setTextSize(getTextContinuePadMetrics());
                final Rect rectContinueText = new Rect();
                paint.getTextBounds(textContinue, 0, textContinue.length(), rectContinueText);
                paint.setColor(COLOR_TUT_CONTINUE);
                canvas.drawText(textContinue, TEXT_SIDE_SPACE_W, height - TEXT_SIDE_SPACE_H, paint);
            } else {
                // Right-handed layout left-aligns the lines at x 50 and puts the continue hint in
                // the bottom-right corner.
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_1));
                canvas.drawText(textLine1, TEXT_TUT_SIDE_SPACE_W, heightTutRow - heightTutRow / 2 + rectLine1Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_2));
                canvas.drawText(textLine2, TEXT_TUT_SIDE_SPACE_W, heightTutRow * 2 - heightTutRow / 2 + rectLine2Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_3));
                canvas.drawText(textLine3, TEXT_TUT_SIDE_SPACE_W, heightTutRow * 3 - heightTutRow / 2 + rectLine3Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_4));
                canvas.drawText(textLine4, TEXT_TUT_SIDE_SPACE_W, heightTutRow * 4 - heightTutRow / 2 + rectLine4Text.height() / 2, paint);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_LINE_5));
                canvas.drawText(textLine5, TEXT_TUT_SIDE_SPACE_W, heightTutRow * 5 - heightTutRow / 2 + rectLine5Text.height() / 2, paint);
                paint.setTextSize(getTextControlPadMetrics());
                final Rect rectControlPadText = new Rect();
                paint.getTextBounds(textControlPad, 0, textControlPad.length(), rectControlPadText);
                paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_TUT_CONTROL));
                // The control board's left edge is added to half its width to center the label on
                // it.
                canvas.drawText(textControlPad, (controlBoardRight - controlBoardLeft) / 2 + controlBoardLeft - (rectControlPadText.width() / 2), height / 2 + rectControlPadText.height() / 2, paint);

                paint.setTextSize(getTextContinuePadMetrics());
                final Rect rectContinueText = new Rect();
                paint.getTextBounds(textContinue, 0, textContinue.length(), rectContinueText);
                paint.setColor(COLOR_TUT_CONTINUE);
                canvas.drawText(textContinue, width - rectContinueText.width() - TEXT_SIDE_SPACE_W, height - TEXT_SIDE_SPACE_H, paint);
            }
        }
    }

    /**
     * Text sizes are fractions of the screen height. For example, height 800 gives HUD text of 34
     * px, the tutorial 61 px and the settings title 400 px.
     */
    public int getTextMetrics() {
        return height / 23;
    }

    public int getSettMetrics() {
        return height / 2;
    }

    public int getGameOverMetrics() {
        return height / 6;
    }

    public int getMenuMetrics() {
        return height / 20;
    }

    public int getTextTutMetrics() {
        return height / 13;
    }

    public int getTextControlPadMetrics() {
        return height / 18;
    }

    public int getTextContinuePadMetrics() {
        return height / 22;
    }

    /**
     * On contact it hides the item and adds scoreValue to both score fields. It may open a portal
     * and adds a shield every 10th point. It always places a new item and one more enemy. Returns
     * true only on a pickup.
     */
    public boolean isCollidingItem() {
        boolean hasCollided = false;
        if (item.isVisible()) {
            if (Rect.intersects(hero.getHeroRectPos(), item.getItemRectPos())) {
                item.setVisible(false);
                scoreInt += scoreValue;
                scoreCounter += scoreValue;

                // The portal opens only when the target is reached and no portal is showing. The
                // target then grows by a tenth plus 10: 10 → 21 → 33 → 46.
                if (scoreCounter >= scoreCounterFull && !portal.isVisible()) {
                    scoreCounterFull += scoreCounterFull / 10 + 10;
                    generateNewPortal();
                }

                // With scoreValue 1, every tenth pickup since the last death also spawns a shield.
                if (scoreCounter % SHIELD_DISPLAY_VALUE == 0) {
                    generateNewShield();
                    generateNewItem();
                } else {
                    generateNewItem();
                }
                generateEnemy();
                hasCollided = true;
            }
        }
        return hasCollided;
    }

    /**
     * Picking up a shield adds a ring, up to 3; extra shields above 3 are lost. Returns true on
     * pickup.
     */
    public boolean isCollidingShield() {
        boolean hasCollided = false;
        if (hero != null && shield != null && shield.isVisible()) {
            if (Rect.intersects(hero.getHeroRectPos(), shield.getShieldRectPos())) {
                shield.setVisible(false);
                shieldLevel++;
                if (shieldLevel > 3) {
                    shieldLevel = 3;
                }
                hasCollided = true;
            }
        }
        return hasCollided;
    }

    /**
     * Entering the portal switches to a random hero sprite and makes every current enemy fade out.
     * It then places a new item and one new enemy. Returns true on entry.
     */
    public boolean isCollidingPortal() {
        boolean hasCollided = false;
        if (hero != null && portal != null && portal.isVisible()) {
            if (Rect.intersects(hero.getHeroRectPos(), portal.getPortalRectPos())) {
                portal.setVisible(false);
                selectedHero = generateRandomNumber(0, heroArray.length - 1);
                hideEnemies();
                generateNewItem();
                generateEnemy();
                hasCollided = true;
            }
        }
        return hasCollided;
    }

    /**
     * Returns 0 without a hit, 1 when a shield absorbed the hit and 2 when the hero was destroyed.
     */
    public int isCollidingEnemy() {
        // Scans enemies in list order and acts on the first alive, fully opaque enemy that
        // overlaps the hero; later enemies are not checked in that call. Any exception during the
        // scan ends it with 0.
        try {
            for (final Enemy enemy : enemies) {
                if (enemy.isAlive()) {
                    // Enemies still fading in, below 255, can be touched without harm.
                    if (hero.getVisible() && enemy.getOpacity() >= 255) {
                        if (hero.getHeroRectPos().intersects(enemy.getPosX(), enemy.getPosY(), enemy.getPosX() + enemyBmpW, enemy.getPosY() + enemyBmpH)) {
                            // A ring absorbs the hit: the shield level drops and the enemy starts
                            // fading out.
                            if (shieldLevel > 0) {
                                shieldLevel--;
                                enemy.setAlive(false);
                                return 1;
                            } else {
                                // Without rings the hero is hidden, which stops steering. The
                                // portal and shield are removed, the best score is stored, and an
                                // explosion starts at the hero's last position.
                                hero.setVisible(false);
                                // Death resets the portal progress but keeps scoreInt, because the
                                // game over screen and saveScore still need it.
                                scoreCounter = 0;
                                // Portal target goes back to 10.
                                scoreCounterFull = SHIELD_DISPLAY_VALUE;
                                isExplRunning = true;
                                selectedHero = generateRandomNumber(0, heroArray.length - 1);
                                portal.setVisible(false);
                                shield.setVisible(false);
                                saveScore();
                                generateNewExplosion();
                                return 2;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Writes scoreInt to preferences only when it beats the stored best, and updates the in-memory
     * best so the HUD shows it.
     */
    private void saveScore() {
        if (scoreInt > bestScore) {
            final SharedPreferences settings = context.getSharedPreferences(MyPrefs.PREFS, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putLong(MyPrefs.BEST_SCORE, scoreInt);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
            bestScore = scoreInt;
        }
    }

    /**
     * Flips the handedness and stores it. It then rebuilds the boards, moves the star field onto
     * the new play board, and restarts the run, because every position depends on the board
     * layout.
     */
    public void changeLefthanded() {
        leftHanded = !leftHanded;

        final SharedPreferences settings = context.getSharedPreferences(MyPrefs.PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(MyPrefs.LEFTHANDED, leftHanded);
        editor.commit();

        setBoards();
        generateNewStars();
        restartGame();
    }

    /**
     * Empties the enemy list, re-centers the hero, places a new item, and resets the overlay
     * fades, score and clock. scoreCounter, scoreCounterFull and shieldLevel are left as they are
     * here.
     */
    public void restartGame() {
        clearEnemies();
        generateNewHero();
        generateNewItem();
        refreshSettAlpha();
        scoreInt = 0;
        timeCounter = 0;
    }

    /**
     * Toggles the sound flag in memory only and returns the new value; unlike changeLefthanded,
     * nothing is written to preferences here.
     */
    public boolean changeSoundState() {
        soundState = !soundState;
        return soundState;
    }

    private void generateNewExplosion() {
        // A new explosion is made only when none exists or the current one is dead; otherwise the
        // existing object is kept.
        if (explosion == null || explosion.getState() == Explosion.STATE_DEAD) {
            // Centered on the hero's center point, which still holds its last position because a
            // hidden hero is not moved.
            explosion = new Explosion(EXPLOSION_SIZE, hero.getHeroRectPos().left + heroBmp1.getWidth() / 2, hero.getHeroRectPos().top + heroBmp1.getHeight() / 2);
        }
    }

    /**
     * The first call creates the star field; later calls reuse it with the new board borders and
     * call setValues on it.
     */
    private void generateNewStars() {
        if (stars == null) {
            stars = new Stars(GENERATION_ITEM_SPACE, playBoardLeft, playBoardTop, playBoardRight, playBoardBottom);
        } else {
            stars.setBorders(playBoardLeft, playBoardTop, playBoardRight, playBoardBottom);
            stars.setValues();
        }
    }

    /**
     * Any touch strictly inside the screen leaves the tutorial and starts the game.
     */
    public void isCollidingTutScreen(final float posX, final float posY) {
        if (posX > 0 && posX < width && posY > 0 && posY < height) {
            state = State.GAME_RUNNING;
        }
    }

    /**
     * Hit box for the settings label in the bottom 30 px. Right-handed, x runs from 0 to the label
     * width + 45. Left-handed, it is shifted right by the control-board width, from
     * controlBoardRight + 7 to controlBoardRight + 45 + label width.
     */
    public boolean isCollidingSett(final float posX, final float posY) {
        return posX > (leftHanded ? controlBoardRight + TEXT_TUT_SIDE_SPACE_W - 43 : 0) && posX < (leftHanded ? controlBoardRight + TEXT_TUT_SIDE_SPACE_W - 5 + rectSettText.width() : rectSettText.width() + TEXT_TUT_SIDE_SPACE_W - 5) && posY > height - 30 && posY < height;
    }

    /**
     * Coordinates are truncated to int before the containment test; Rect.contains treats right and
     * bottom as exclusive.
     */
    public boolean isCollidingPlay(final float posX, final float posY) {
        return playRect.contains((int) posX, (int) posY);
    }

    public boolean isCollidingRestart(final float posX, final float posY) {
        return restartRect.contains((int) posX, (int) posY);
    }

    public boolean isCollidingRestart2(final float posX, final float posY) {
        return restart2Rect.contains((int) posX, (int) posY);
    }

    public boolean isCollidingLeft(final float posX, final float posY) {
        return leftRect.contains((int) posX, (int) posY);
    }

    public boolean isCollidingSound(final float posX, final float posY) {
        return soundRect.contains((int) posX, (int) posY);
    }

    public boolean isCollidingRate(final float posX, final float posY) {
        return rateRect.contains((int) posX, (int) posY);
    }

    public boolean isCollidingExit(final float posX, final float posY) {
        return exitRect.contains((int) posX, (int) posY);
    }

    /**
     * Set when the hero dies; render clears it once the explosion is no longer alive.
     */
    public boolean isExplRunning;

    /**
     * Removes enemies at once, with no fade, for a restart.
     */
    private void clearEnemies() {
        if (enemies != null && enemies.size() > 0) {
            enemies.clear();
        }
    }

    /**
     * Marks every enemy dead so render fades it out and removes it. None of them can collide
     * meanwhile, because collisions need an alive enemy.
     */
    private void hideEnemies() {
        if (enemies != null && enemies.size() > 0) {
            for (final Enemy enemy : enemies) {
                enemy.setAlive(false);
            }
        }
    }

    /**
     * Sprite scale follows screen height: a 1000 px tall screen gives 2.0, so sprites keep their
     * proportion to the board on any device.
     */
    @Override
    public float getScaleFactor(Context context) {
        return height / 500.0F;
    }

    /**
     * Menu-button scale follows screen width, with 1800 px as the 1.0 reference.
     */
    public float getScaleSettFactor(Context context) {
        return width / 1800.0F;
    }

    public void setTouched(boolean touched) {
        isTouched = touched;
    }

    /**
     * Accepts a touch only on the control board. A touch on the play board clears isTouched, and
     * render then stops moving the hero and drawing the control lines.
     */
    public void setHeroPos(int posX, int posY) {
        if (leftHanded) {
            if (posX < controlBoardRight) {
                touchedX = posX;
                touchedY = posY;
                isTouched = true;
            } else {
                isTouched = false;
            }
        } else {
            if (posX > controlBoardLeft) {
                touchedX = posX;
                touchedY = posY;
                isTouched = true;
            } else {
                isTouched = false;
            }
        }
    }

    /**
     * Frees the pixel memory of every bitmap. render must not run afterwards, because drawing a
     * recycled bitmap throws.
     */
    public void recycleBitmap() {
        for (Bitmap bmp : heroArray) {
            bmp.recycle();
        }
        for (Bitmap bmp : enemyArray) {
            bmp.recycle();
        }
        for (Bitmap bmp : itemArray) {
            bmp.recycle();
        }
        for (Bitmap bmp : shieldArray) {
            bmp.recycle();
        }

        heroBmp1.recycle();
        itemBmp1.recycle();
        portalBmp.recycle();
        enemyBmp1.recycle();
        shieldBmp1.recycle();
        playBmp.recycle();
        restartBmp.recycle();
        leftOnBmp.recycle();
        leftOffBmp.recycle();
        soundOnBmp.recycle();
        soundOffBmp.recycle();
        rateBmp.recycle();
        exitBmp.recycle();
    }

    /**
     * Starts the settings overlay from fully transparent; render then raises it by 5 per frame up
     * to 100.
     */
    public void displaySettings() {
        colorValueSett = 0;
        state = State.SETTINGS;
    }
}
