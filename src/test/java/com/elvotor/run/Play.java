/*
 * Each line of the script is split on whitespace, and its first word picks a touch, key, lifecycle
 * step, real-time wait or screenshot. After every line the test prints the panel state, how many
 * ads were asked for during that line, the activities that were started and whether the activity
 * is finishing. At the end it pauses the host, so the game loop must end. It then fails if the
 * game thread threw anything.
 */
package com.elvotor.run;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import adnetwork.AdNetwork;
import stub.StandInSurface;

/**
 * The game's start: launches MainActivity under Robolectric, lets MainThread run the game at its
 * own pace, plays the actions of the input file (-Dinput=FILE, one a line) and writes the screens
 * it is asked for to target/screens. Without a file it shows the intro and the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSurface.class, qualifiers = Host.SCREEN)
public class Play {

	/**
	 * Runs when no file is given: two screenshots taken after real-time waits of 3 s and then 9 s
	 * more.
	 */
	private static final List<String> WITHOUT_FILE = List.of("wait 3000", "shot intro", "wait 9000",
			"shot tutorial");

	@Test
	public void play() throws Exception {
		String input = System.getProperty("input", "");
		List<String> lines = input.isEmpty() ? WITHOUT_FILE : Files.readAllLines(Paths.get(input));
		// Without native graphics the canvas draws nothing, yet the script still runs and the
		// files are still written.
		boolean blank = ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE;
		if (blank) {
			System.out.println("Robolectric's native graphics is not on this machine (it is for Linux"
					+ " on x86_64 only): the screens written are blank.");
		}
		Host host = new Host().launch();
		// Creating the surface lets the game advance on its own thread; nothing below calls frame.
		host.surface.create();
		// Request count after the previous line, so each printed figure covers one line only.
		int ads = 0;
		for (String line : lines) {
			// A blank line gives the single word "", which the default case skips; an action
			// missing its numbers throws on the array index.
			String[] word = line.trim().split("\\s+");
			switch (word[0]) {
			case "wait":
				// Measured in real time; each pass sleeps 10 ms and moves Robolectric's clock on
				// by 10 ms, so the game clock trails the wall clock slightly.
				long end = System.currentTimeMillis() + Long.parseLong(word[1]);
				while (System.currentTimeMillis() < end) {
					host.idle(10);
				}
				break;
			case "down":
				host.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				break;
			case "move":
				host.touch(MotionEvent.ACTION_MOVE, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				break;
			case "up":
				host.touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				break;
			case "tap":
				host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				break;
			case "back":
				host.key(KeyEvent.KEYCODE_BACK);
				break;
			case "menu":
				host.key(KeyEvent.KEYCODE_MENU);
				break;
			case "pause":
				host.pause();
				break;
			case "resume":
				host.resume();
				break;
			case "shot":
				shot(host.surface.lastFrame(), word[1]);
				break;
			default:
				if (!line.isBlank()) {
					throw new IllegalArgumentException("unknown action: " + line);
				}
			}
			List<String> intents = new ArrayList<>();
			// Drains every started activity, so each intent is reported on the line that caused it
			// and never again.
			for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null;) {
				intents.add(intent.getAction() + " " + intent.getData());
			}
			System.out.println(line + " | state " + host.panel.state + " | ads asked +"
					+ (AdNetwork.requests() - ads) + " | intents " + intents
					+ (host.activity.isFinishing() ? " | finished" : ""));
			ads = AdNetwork.requests();
		}
		// Ends the game thread before the check, so exceptions thrown while it stops are caught
		// too.
		host.pause();
		assertEquals("exceptions on the game thread", List.of(), host.errors);
	}

	/**
	 * Copies the frame's ARGB pixels into an image of the same size, using the width as the row
	 * stride, and writes it to target/screens under the given name as a PNG.
	 */
	private static void shot(Bitmap frame, String name) throws Exception {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}
}
