/*
 * Checks the mirrored TV screen. Once its surface exists, SimulateTvActivity asks the FakeTv for a
 * frame with screen_frame_syn, and it asks again after each frame it gets, with or without an
 * image. The menu key toggles a popup whose refresh button stops the sync and then restarts it.
 * Touches are sent as raw_motion_event text. The surface callbacks are fired by hand, and the
 * destroy callbacks run in finally, so the surface is torn down even when an assertion fails.
 */
package com.yf.tvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.yf.tvclient.search.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimulateTvActivityTest {

	/**
	 * The one-byte frame request; the frames below are built by bytesLinkBytes from this tag and a
	 * PNG.
	 */
	private static final byte[] SYN = {Protocol.screen_frame_syn};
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
	 * A 4x4 image filled with pure red, encoded as PNG by FakeServer.
	 */
	private static byte[] redPng() throws Exception {
		return FakeServer.png(4, 4, 0xFF0000);
	}

	@Test
	public void framesFlowPopupTogglesSyncAndTouchesAreForwarded() throws Exception {
		TVClientActivity activity = tv.launch();
		tv.connect();
		activity.findViewById(R.id.btn_screen_frame).performClick();
		SimulateTvActivity screen = Robolectric.buildActivity(SimulateTvActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The surface view is the first child of the activity's content frame.
		SimulateTvActivity.SimulateSurfaceView view = (SimulateTvActivity.SimulateSurfaceView)
				((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		byte[] frame = TVClientActivity.bytesLinkBytes(SYN, redPng());
		try {
			// The first request arrives once the surface is created, and each frame sent brings
			// another request.
			assertArrayEquals(SYN, tv.next());
			tv.send(frame);
			assertArrayEquals(SYN, tv.next());
			// a frame with no image only asks for the next one
			tv.send(SYN);
			assertArrayEquals(SYN, tv.next());

			screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			View refresh = screen.menuView.findViewById(R.id.button_refresh);
			assertNotNull(screen.menuView.getParent());
			refresh.performClick();
			// While refresh has stopped the sync, an incoming frame is answered with
			// screen_frame_syn_stop instead of a new request; the second refresh starts the
			// requests again.
			tv.send(frame);
			assertArrayEquals(new byte[] {Protocol.screen_frame_syn_stop}, tv.next());
			refresh.performClick();
			assertArrayEquals(SYN, tv.next());
			screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertNull(screen.menuView.getParent());

			long now = SystemClock.uptimeMillis();
			screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
			byte[] motion = tv.read(Protocol.raw_motion_event);
			// The body after the tag is comma-separated text with 12 fields; field 0 is the event
			// time and field 2 is the action, both written as decimal strings.
			String[] fields = new String(motion, 1, motion.length - 1).split(",");
			assertEquals(12, fields.length);
			assertEquals(String.valueOf(now), fields[0]);
			assertEquals(String.valueOf(MotionEvent.ACTION_DOWN), fields[2]);
		} finally {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(view.getHolder());
			}
		}

		// Pixel 6,6 is outside the image's own 4x4 area, so red there shows that onDraw drew the
		// image beyond its own size on the 8x8 canvas.
		Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(drawn), redPng());
		assertEquals(Color.RED, drawn.getPixel(6, 6));
	}
}
