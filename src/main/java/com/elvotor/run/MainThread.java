package com.elvotor.run;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * This is the main thread for the overall game. It runs the update/render
 * cycle with a fixed time step, updating without rendering when it falls
 * behind.
 */

public class MainThread extends Thread {
	private static final String TAG = MainThread.class.getSimpleName();
	private MainGamePanel gamePanel;
	private SurfaceHolder surfaceHolder;
	/**
	 * running is static, so setRunning on any instance controls every MainThread, including one
	 * still alive.
	 */
	public static boolean running;

	private static final int MAX_FPS = 50;
	private static final int MAX_FRAME_SKIPS = 5;
	/**
	 * This is 1000 / 50 = 20 ms per frame.
	 */
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;

	public void setRunning(boolean running) {
		MainThread.running = running;
	}

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void startThreadAgain() {
		gamePanel.startThreadAgain();
	}

	/**
	 * This is the core of the thread that implements the update/render cycle.
	 * We use the surfaceHolder to get the Canvas and then pass it onto the
	 * {@link MainGamePanel}, which performs both update and render functions.
	 */

	@Override
	public void run() {
		Log.d(TAG, "Starting game loop");
		long beginTime; // the time when the cycle begun
		long timeDiff; // the time it took for the cycle to execute
		int sleepTime; // ms to sleep (<0 if we're behind)
		int framesSkipped; // number of frames being skipped

		Canvas canvas;
		while (running) {
			canvas = null;
			try {
				canvas = this.surfaceHolder.lockCanvas();
				// Update and render run while holding the holder lock, and the sleep below happens
				// while the canvas is still locked.
				synchronized (surfaceHolder) {
					beginTime = System.currentTimeMillis();
					framesSkipped = 0; // resetting the frames skipped
					gamePanel.update(); // update game state
					gamePanel.render(canvas); // render state to the screen
					// calculate how long did the cycle take

					timeDiff = System.currentTimeMillis() - beginTime;
					// calculate sleep time
					sleepTime = (int) (FRAME_PERIOD - timeDiff);

					// For example, an 8 ms cycle sleeps 12 ms.
					if (sleepTime > 0) {
						// if sleepTime > 0 we're OK
						try {
							// send the thread to sleep for a short period
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							// do nothing!
						}
					}

					// For example, a 55 ms cycle gives -35, and two extra updates bring it to -15
					// then +5. At most 5 updates are skipped per frame.
					while (sleepTime < 0
							&& framesSkipped < MAX_FRAME_SKIPS) {
						// we need to catch up
						gamePanel.update(); // update without rendering
						sleepTime += FRAME_PERIOD; // add frame period to check
													// if in next frame
						framesSkipped++;
					}

				}
			} finally {
				// The canvas is posted even if update or render throws.
				if (canvas != null) {
					// in case of an exception the surface is not left in
					// an inconsistent state
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
