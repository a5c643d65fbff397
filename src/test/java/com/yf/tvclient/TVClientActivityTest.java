/*
 * Exercises the remote-control screen against a FakeTv. It covers finding a box from its
 * announcements, the version handshake and the update offer, what happens when the link drops, and
 * how key presses and accelerometer readings are framed. Each test launches the activity through
 * the fake, which keeps the controller as tv.controller, and closes the fake in tearDown. Work
 * that finishes elsewhere is awaited with FakeTv.idleUntil on a visible signal, such as the status
 * text or a dialog.
 */
package com.yf.tvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class TVClientActivityTest {

	private FakeTv tv;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	@Test
	public void discoveredBoxIsConnectedAndValidated() throws Exception {
		TVClientActivity activity = tv.launch();
		tv.announce();
		// discovery reports the boxes heard once 300 ms have passed
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		String connecting = activity.getString(R.string.connection_state_connecting);
		// The box is announced again on every poll until the status reads connecting, so an
		// announcement made before discovery was listening does not stall the test.
		FakeTv.idleUntil(() -> {
			try {
				tv.announce();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return tv.status().equals(connecting);
		});
		// Accepting and answering with version 1.0 completes the link; an empty status marks it as
		// connected, and the box's address ends up in Helper.ConnectionInfo.
		tv.accept();
		tv.handshake("1.0");
		FakeTv.idleUntil(() -> tv.status().isEmpty());
		assertEquals("127.0.0.1", Helper.ConnectionInfo.TcpConnectIp);
	}

	@Test
	public void otherVersionOffersTheUpdate() throws Exception {
		TVClientActivity activity = tv.launch();
		// Connects straight to an address by broadcasting the connect action, with no discovery.
		activity.sendBroadcast(new Intent("cn.abel.action.connect").putExtra("currentIp", "127.0.0.1"));
		FakeTv.idle();
		tv.accept();
		// Answering with version 2.0.7 instead of 1.0 leads to an update dialog; accepting it
		// opens the download address in a viewer and finishes the remote screen.
		tv.handshake("2.0.7");
		FakeTv.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FakeTv.idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://downloads.example/client7.apk", download.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lostConnectionOpensTheBoxList() throws Exception {
		TVClientActivity activity = tv.launch();
		tv.connect();
		// When the TV side drops the socket, the status becomes disconnected and the box list
		// screen is started.
		tv.dropConnection();
		String disconnected = activity.getString(R.string.connection_state_disconnect);
		FakeTv.idleUntil(() -> tv.status().equals(disconnected));
		assertEquals(IpAdressList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyALoneZeroByteClosesTheConnection() throws Exception {
		TVClientActivity activity = tv.launch();
		tv.connect();
		// Neither an empty array nor a two-byte one starting with 0 ends the link: both arrive as
		// sent, and the OK key pressed after them still gets through.
		TVClientActivity.mCtc.sendByteData(new byte[0]);
		TVClientActivity.mCtc.sendByteData(new byte[] {0, 7});
		activity.findViewById(R.id.btn_ok).performClick();
		assertEquals(0, tv.next().length);
		assertArrayEquals(new byte[] {0, 7}, tv.next());
		assertArrayEquals(new byte[] {Protocol.key_ok}, tv.next());
	}

	@Test
	public void remoteKeysSendTheirCodesAndVibrate() throws Exception {
		TVClientActivity activity = tv.launch();
		tv.connect();
		// Buttons and codes are parallel arrays; tv.read picks out each key's payload by its code,
		// and each payload is that single byte.
		int[] buttons = {R.id.btn_ok, R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right,
				R.id.btn_back, R.id.btn_menu, R.id.btn_Home, R.id.btn_VolAdd, R.id.btn_VolDel};
		byte[] codes = {Protocol.key_ok, Protocol.key_up, Protocol.key_down, Protocol.key_left,
				Protocol.key_right, Protocol.key_back, Protocol.key_menu, Protocol.key_home,
				Protocol.key_voladd, Protocol.key_voldel};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertArrayEquals(new byte[] {codes[i]}, tv.read(codes[i]));
		}
		// The presses vibrate, so the shadow vibrator has recorded a nonzero duration.
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
	}

	@Test
	public void accelerometerIsStreamedWhileResumed() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Added to the shadow manager before launch, so the sensor is there when the activity
		// looks for it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		tv.launch();
		tv.connect();
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.8f}).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		// A G_Sensor payload carries x, y and z as three 4-byte floats after the tag, read in
		// ByteBuffer's default big-endian order.
		ByteBuffer reading = ByteBuffer.wrap(tv.read(Protocol.G_Sensor), 1, 12);
		assertEquals(1.5f, reading.getFloat(), 0);
		assertEquals(-2f, reading.getFloat(), 0);
		assertEquals(9.8f, reading.getFloat(), 0);
		// Pausing through the fake's controller removes the listener, so readings are streamed
		// only while the screen is resumed.
		tv.controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
