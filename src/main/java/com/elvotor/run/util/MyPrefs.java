/*
 * Public string constants naming one preference store and four keys within it; nothing here reads
 * or writes values.
 */
package com.elvotor.run.util;

public class MyPrefs {


    public static final String PREFS = "settings";
    public static final String HERO_TYPE_NAME = "heroTypeString";
    public static final String BEST_SCORE = "bestScoreInt";
    public static final String GAME_MUSIC = "gameMusicBool";
    public static final String LEFTHANDED = "lefthandedBool";

}
