package com.yf.tvclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the TV box for the tests, on loopback ports of its own that it gives the app, and drives
 * the main looper while the app's threads work.
 */
public class FakeTv implements Closeable {

	public final ServerSocket server;
	public final int udpPort;
	public ActivityController<TVClientActivity> controller;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public FakeTv() throws IOException {
		// Port 0 picks a free port, bound to loopback only.
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// accept fails after 10 s instead of blocking the test forever.
		server.setSoTimeout(10000);
		// A free UDP port is found by binding and closing a socket. The app binds it later.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			udpPort = probe.getLocalPort();
		}
		// The app's static ports are pointed at this TV, so this must happen before launch.
		TVClientActivity.mPortTcp = server.getLocalPort();
		TVClientActivity.mPortUdp = udpPort;
	}

	/** Starts the app as the launcher does. */
	public TVClientActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.yf.tvclient");
		controller = Robolectric.buildActivity(TVClientActivity.class, intent).setup();
		return controller.get();
	}

	/** Connects the launched app to this TV through its connect broadcast and passes the version check. */
	public void connect() throws IOException {
		// The same broadcast IpAdressList sends when a box is picked.
		controller.get().sendBroadcast(new Intent("cn.abel.action.connect").putExtra("currentIp", "127.0.0.1"));
		// Idling first lets the receiver run and start connecting, so accept has a client to take.
		idle();
		accept();
		handshake("");
		// An empty status means the version check passed.
		idleUntil(() -> status().isEmpty());
	}

	public void accept() throws IOException {
		socket = server.accept();
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		// as over a network, the box speaks a moment after the connection: the phone drops what it
		// sends before its sender thread is ready
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Says hello and answers the version check with the given version name. */
	public void handshake(String version) throws IOException {
		send((byte) 0x01);
		// Waits until the phone shows version_validating before taking its 0x70 request. The
		// answer is 0x70 followed by the version's bytes.
		idleUntil(() -> status().equals(controller.get().getString(R.string.version_validating)));
		read(0x70);
		send(TVClientActivity.bytesLinkBytes(new byte[] {0x70}, version.getBytes()));
	}

	/** Sends the TV box's announcement datagram to the app's discovery port. */
	public void announce() throws IOException {
		try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// A one-byte datagram sent to the port the app was given for discovery.
			udp.send(new DatagramPacket(new byte[] {0x66}, 1, InetAddress.getByName("127.0.0.1"), udpPort));
		}
	}

	/**
	 * Frames as the app expects: writeInt gives the 4-byte big-endian length, then the payload
	 * follows.
	 */
	public void send(byte... payload) throws IOException {
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	/** The next payload from the phone whose first byte is cmd; others before it are skipped. */
	public byte[] read(int cmd) throws IOException {
		byte[] payload = next();
		// If the wanted payload never comes, next fails the test after 10 s.
		while (payload[0] != (byte) cmd) {
			payload = next();
		}
		return payload;
	}

	/** The next payload from the phone, running the app's main looper while it comes. */
	public byte[] next() throws IOException {
		idleUntil(() -> {
			try {
				// Polling available() keeps readInt from blocking while the main looper still has
				// to run for the phone to send.
				return in.available() > 0;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return payload;
	}

	public void dropConnection() throws IOException {
		socket.close();
	}

	public String status() {
		return ((TextView) controller.get().findViewById(R.id.txt_is_connect)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleUntil(BooleanSupplier condition) {
		// Gives up after 10 s, polling about every 10 ms.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	@Override
	public void close() throws IOException {
		// Each part is closed only if it was set up, so close also works after a test that never
		// launched or accepted.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (socket != null) {
			socket.close();
		}
		server.close();
	}
}
