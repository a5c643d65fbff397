/*
 * Drives the touchpad screen against a FakeTv. The connected remote's mouse button starts
 * MouseControl, and each touch or button press is checked against the next payload the TV side
 * receives, in the order the app sends them. Payloads are compared byte for byte, so an extra or
 * reordered message would shift every later assertion.
 */
package com.yf.tvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.yf.tvclient.search.SearchActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MouseControlTest {

	private FakeTv tv;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	/**
	 * Builds a single-pointer event whose down time and event time are both the current uptime,
	 * with meta state 0.
	 */
	private static void touch(MouseControl mouse, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		mouse.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void touchpadMovesClicksAndSendsKeys() throws Exception {
		TVClientActivity activity = tv.launch();
		tv.connect();
		activity.findViewById(R.id.btn_mouse).performClick();
		// Builds MouseControl from the intent the remote screen just started; setup() takes it
		// through create, start and resume.
		ActivityController<MouseControl> controller = Robolectric.buildActivity(MouseControl.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		MouseControl mouse = controller.get();
		// shown when the touchpad opens and when it starts
		assertArrayEquals(new byte[] {Protocol.mouse_show}, tv.next());
		assertArrayEquals(new byte[] {Protocol.mouse_show}, tv.next());

		// a drag sends its steps and no click
		touch(mouse, MotionEvent.ACTION_DOWN, 100, 100);
		// Each move reports the step from the previous point, not from the down point: 100,100 to
		// 130,90 gives 30,-10, then on to 125,95 gives -5,5.
		touch(mouse, MotionEvent.ACTION_MOVE, 130, 90);
		touch(mouse, MotionEvent.ACTION_MOVE, 125, 95);
		// If the drag also sent a click, that click would come before the tap's click and the
		// assertions below would fail.
		touch(mouse, MotionEvent.ACTION_UP, 125, 95);
		assertMove(tv.next(), 30, -10);
		assertMove(tv.next(), -5, 5);

		// a tap in place is a click
		touch(mouse, MotionEvent.ACTION_DOWN, 50, 50);
		touch(mouse, MotionEvent.ACTION_UP, 50, 50);
		assertArrayEquals(new byte[] {Protocol.mouse_click}, tv.next());

		mouse.findViewById(R.id.btn_track_back).performClick();
		assertArrayEquals(new byte[] {Protocol.key_back}, tv.next());
		mouse.findViewById(R.id.btn_track_menu).performClick();
		assertArrayEquals(new byte[] {Protocol.key_menu}, tv.next());

		// Parallel arrays: each button must start the screen at the same index.
		int[] links = {R.id.btn_track_setting, R.id.btn_mouse_remote, R.id.btn_track_search};
		Class<?>[] screens = {IpAdressList.class, SimulateTvActivity.class, SearchActivity.class};
		for (int i = 0; i < links.length; i++) {
			mouse.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mouse).getNextStartedActivity().getComponent().getClassName());
		}
		mouse.findViewById(R.id.btn_remote_control).performClick();
		assertTrue(mouse.isFinishing());

		// Pausing and stopping the screen sends mouse_hide, which is read only after all the
		// earlier payloads.
		controller.pause().stop();
		assertArrayEquals(new byte[] {Protocol.mouse_hide}, tv.next());
	}

	/**
	 * A move payload has at least 9 bytes: the mouse_mov_ack tag, then dX and dY as 4-byte
	 * little-endian ints.
	 */
	private static void assertMove(byte[] payload, int dX, int dY) {
		assertEquals(Protocol.mouse_mov_ack, payload[0]);
		ByteBuffer deltas = ByteBuffer.wrap(payload, 1, 8).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(dX, deltas.getInt());
		assertEquals(dY, deltas.getInt());
	}
}
