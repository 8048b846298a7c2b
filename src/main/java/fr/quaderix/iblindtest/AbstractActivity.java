/*
 * Gives the app's activities helpers for alert dialogs, toasts, logging and swipe detection on top
 * of the game-services base activity. setOnSwipeFromTopListener sends a view's touch events to a
 * GestureDetector. On a fling, its listener first checks that the gesture began near the top, then
 * checks the axis, the sideways drift, the speed and the length. It then calls the matching
 * OnSwipeListener method with the content view found in onCreate.
 */
package fr.quaderix.iblindtest;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import fr.quaderix.games.basegameutils.BaseGameActivity;

abstract public class AbstractActivity extends BaseGameActivity {
	private View contentView;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		// This root content view is what every swipe callback receives, rather than the view that
		// was touched.
		contentView = getWindow().getDecorView().findViewById(
				android.R.id.content);
	}

	protected void alert(final String msg) {
		alert(getString(R.string.message), msg);
	}

	protected void alert(final String title, final String msg) {
		// Posting to the UI thread lets alert be called from background threads, since dialogs
		// must be shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(AbstractActivity.this)
						.setTitle(title).setMessage(msg).show();
			}
		});
	}

	protected void showToast(int stringId, int duration) {
		Toast.makeText(this, stringId, duration).show();
	}

	protected void log(String msg) {
		Log.i(getTag(), msg);
	}

	protected String getTag() {
		return "iBlindTestWeb";
	}

	protected void setOnSwipeFromTopListener(View v,
			OnSwipeListener onSwipeListener) {
		final GestureDetector gestureDetector = new GestureDetector(this,
				new SwipeFromTopGestureListener(onSwipeListener));
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true here stops the view's own onTouchEvent from running for that
				// event.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Each method is a no-op, so a subclass overrides only the directions it needs.
	 */
	protected static class OnSwipeListener {
		public void onSwipeLeft(View v) {
		}

		public void onSwipeRight(View v) {
		}

		public void onSwipeDown(View v) {
		}

		public void onSwipeUp(View v) {
		}
	}

	private class SwipeGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Velocity is in pixels per second; the distances below are in pixels.
		 */
		private static final float SWIPE_THRESHOLD_VELOCITY = 500f;
		private static final float SWIPE_MIN_DISTANCE = 200f;
		private static final float SWIPE_MAX_OFF_PATH = 100f;
		private OnSwipeListener onSwipeListener;

		public SwipeGestureListener(OnSwipeListener onSwipeListener) {
			this.onSwipeListener = onSwipeListener;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				float v, d;
				float distanceXabs = Math.abs(e1.getX() - e2.getX());
				float distanceYabs = Math.abs(e1.getY() - e2.getY());
				log("flinge deteced: dx=" + distanceXabs + " dy="
						+ distanceYabs + " vx=" + velocityX + " vy="
						+ velocityY);
				// The larger movement picks the axis, and a tie counts as horizontal. Example:
				// dx=80, dy=300, vy=-900 is vertical, drifts 80 ≤ 100, has speed 900 ≥ 500 and
				// length 300 ≥ 200, so it becomes a swipe up.
				boolean vertical = distanceYabs > distanceXabs;
				if (vertical && distanceXabs > SWIPE_MAX_OFF_PATH) {
					log("swipe vertical too large > " + SWIPE_MAX_OFF_PATH
							+ " was " + distanceXabs);
					return false;
				}
				if (!vertical && distanceYabs > SWIPE_MAX_OFF_PATH) {
					log("swipe horizontal too high > " + SWIPE_MAX_OFF_PATH
							+ " was " + distanceYabs);
					return false;
				}
				// Speed is compared regardless of direction; up and left flings have negative velocity
				if ((v = Math.abs(vertical ? velocityY : velocityX)) < SWIPE_THRESHOLD_VELOCITY) {
					log("swipe too slow < " + SWIPE_THRESHOLD_VELOCITY
							+ " was " + v);
					return false;
				}
				if ((d = vertical ? distanceYabs : distanceXabs) < SWIPE_MIN_DISTANCE) {
					log("swipe too short < " + SWIPE_MIN_DISTANCE + " was " + d);
					return false;
				} else {
					if (vertical) {
						// Screen y grows downward, so a start below the end means the finger moved
						// up.
						if (e1.getY() - e2.getY() > 0) {
							log("swipe up");
							onSwipeListener.onSwipeUp(contentView);
						} else {
							log("swipe down");
							onSwipeListener.onSwipeDown(contentView);
						}
					} else {
						if (e1.getX() - e2.getX() > 0) {
							log("swipe left");
							onSwipeListener.onSwipeLeft(contentView);
						} else {
							log("swipe right");
							onSwipeListener.onSwipeRight(contentView);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each path returns false, even after a callback fires.
			return false;
		}
	}

	private class SwipeFromTopGestureListener extends SwipeGestureListener {

		public SwipeFromTopGestureListener(OnSwipeListener onSwipeListener) {
			super(onSwipeListener);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only flings that start within 105 pixels of the view's top edge go on to the general
			// checks.
			if (e1.getY() > 105) {
				log("started too low: " + e1.getY());
				return false;
			}
			return super.onFling(e1, e2, velocityX, velocityY);

		}
	}
}
