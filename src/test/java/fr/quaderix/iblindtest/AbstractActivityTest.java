/*
 * Robolectric tests of AbstractActivity's helpers through MainActivity: an alert raised off the
 * main thread, a toast, logging, and swipe detection on a view given an OnSwipeListener. fling
 * builds the touch sequences, and each refused swipe is recognised by the reason it logs under the
 * activity's tag.
 */
package fr.quaderix.iblindtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {
	private MainActivity activity;
	private View view;
	private String swiped;
	private View swipedView;

	/**
	 * Each direction is stored in swiped; onSwipeRight also keeps the view it was handed, which
	 * the test expects to be the content view rather than view.
	 */
	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		view = new View(activity);
		activity.setOnSwipeFromTopListener(view, new AbstractActivity.OnSwipeListener() {
			public void onSwipeUp(View v) {
				swiped = "up";
			}

			public void onSwipeDown(View v) {
				swiped = "down";
			}

			public void onSwipeLeft(View v) {
				swiped = "left";
			}

			public void onSwipeRight(View v) {
				swiped = "right";
				swipedView = v;
			}
		});
	}

	private boolean logged(String prefix) {
		return ShadowLog.getLogsForTag(activity.getTag()).stream()
				.anyMatch(item -> item.msg.startsWith(prefix));
	}

	@Test
	public void alertsFromAnyThread() throws InterruptedException {
		Thread thread = new Thread(() -> activity.alert("hello"));
		thread.start();
		thread.join();
		// Lets the main looper run anything the other thread posted before the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Message", dialog.getTitle());
		assertEquals("hello", dialog.getMessage());
	}

	@Test
	public void toastAndLog() {
		activity.showToast(R.string.message, Toast.LENGTH_LONG);
		assertEquals("Message", ShadowToast.getTextOfLatestToast());
		activity.log("a line");
		assertTrue(logged("a line"));
	}

	/**
	 * Sends a down at (x1, y1), then one event every 10 ms along a straight line, the last an up
	 * at (x2, y2); millis 100 gives ten events, with the up at 100 ms. The sleep moves the clock
	 * on, so the next fling starts after this one ends.
	 */
	private void fling(float x1, float y1, float x2, float y2, long millis) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// A move every 10 ms, as the velocity tracker only looks at the last ones.
		long n = millis / 10;
		for (int i = 1; i <= n; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
					i < n ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n, 0));
		SystemClock.sleep(millis);
	}

	@Test
	public void swipeFromTop() {
		// 250 right and 50 down from near the top gives a right swipe.
		fling(50, 100, 300, 150, 100);
		assertEquals("right", swiped);
		assertSame(activity.findViewById(android.R.id.content), swipedView);
		fling(400, 50, 100, 100, 100);
		assertEquals("left", swiped);
		fling(50, 100, 100, 400, 100);
		assertEquals("down", swiped);
		fling(50, 100, 100, -200, 100);
		assertEquals("up", swiped);
	}

	@Test
	public void swipesThatAreRefused() {
		fling(50, 200, 50, 600, 100);
		assertTrue(logged("started too low"));
		fling(50, 50, 200, 400, 100);
		assertTrue(logged("swipe vertical too large"));
		fling(50, 50, 350, 200, 100);
		assertTrue(logged("swipe horizontal too high"));
		fling(50, 50, 50, 400, 1000);
		assertTrue(logged("swipe too slow"));
		fling(50, 50, 50, 200, 100);
		assertTrue(logged("swipe too short"));
		// swiped staying null shows that none of the refused swipes reached the listener.
		assertNull(swiped);
	}
}
