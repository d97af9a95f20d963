package adnetwork;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad network, which is an outside service and is not rebuilt here. It counts the
 * requests and answers each one that it has no ad to show.
 */
public final class AdNetwork {

	private static final AtomicInteger requests = new AtomicInteger();

	private AdNetwork() {
	}

	/**
	 * Asks for an ad for the activity. Returns whether one is shown: never, here.
	 */
	public static boolean requestAd(Activity activity) {
		requests.incrementAndGet();
		return false;
	}

	/**
	 * How many ads were asked for since the program started.
	 */
	public static int requests() {
		return requests.get();
	}
}
