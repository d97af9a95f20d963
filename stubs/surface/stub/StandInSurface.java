package stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for a device's display surface, which Robolectric lacks: a shadow of SurfaceView whose
 * holder hands out a canvas on a bitmap of the screen's size and keeps the last posted frame. The
 * host calls create() when the activity shows and destroy() when it leaves, as a device calls the
 * holder's callbacks.
 */
@Implements(SurfaceView.class)
public class StandInSurface extends ShadowSurfaceView {

	@RealObject
	private SurfaceView surfaceView;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public void create() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
		holder.emitSurfaceChanged(0, metrics.widthPixels, metrics.heightPixels);
	}

	public void destroy() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/**
	 * A copy of the last frame posted, or null before the first.
	 */
	public Bitmap lastFrame() {
		synchronized (holder) {
			return holder.front == null ? null : holder.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/**
	 * How many frames were posted.
	 */
	public long frames() {
		synchronized (holder) {
			return holder.frames;
		}
	}

	/**
	 * Two bitmaps: the game draws on the back one, and posting swaps them.
	 */
	private class Holder extends FakeSurfaceHolder {
		private Bitmap front;
		private Bitmap back;
		private long frames;

		@Override
		public Canvas lockCanvas() {
			if (back == null) {
				DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
				back = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
						Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				Bitmap posted = back;
				back = front;
				front = posted;
				frames++;
			}
		}
	}
}
