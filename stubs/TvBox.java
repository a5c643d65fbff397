/*
 * Stand-in for the TV box (a device), not the real one. It announces itself every second by UDP
 * to 127.0.0.1:6666, takes the phone's TCP connection on port 7777, says hello (0x01), answers the
 * version check and screen-frame requests, and prints every command it receives, decoded.
 *
 *   java stubs/TvBox.java [version] [address]
 *
 * version: the version name it answers (default empty, which the phone accepts); address: the
 * loopback address it runs on (default 127.0.0.1; a second box can run on 127.0.0.2).
 * Lines on stdin: "input TEXT" opens the phone's text box holding TEXT, "hide" hides its keyboard.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import javax.imageio.ImageIO;

public class TvBox {

	static final Map<Integer, String> KEYS = Map.ofEntries(
			Map.entry(0x20, "key_ok"), Map.entry(0x21, "key_left"), Map.entry(0x22, "key_right"),
			Map.entry(0x23, "key_up"), Map.entry(0x24, "key_down"), Map.entry(0x30, "key_home"),
			Map.entry(0x31, "key_back"), Map.entry(0x32, "key_menu"), Map.entry(0x33, "key_voladd"),
			Map.entry(0x34, "key_voldel"), Map.entry(0x10, "mouse_hide"), Map.entry(0x11, "mouse_show"),
			Map.entry(0x12, "mouse_click"), Map.entry(0x42, "input_method_enter"),
			Map.entry(0x61, "screen_frame_syn_stop"));

	static volatile DataOutputStream phone;
	static int frameCount;

	public static void main(String[] args) throws Exception {
		String version = args.length > 0 ? args[0] : "";
		InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
		ServerSocket server = new ServerSocket(7777, 5, address);
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, 0));
		InetAddress phoneAddress = InetAddress.getByName("127.0.0.1");
		System.out.println("TV box on " + address.getHostAddress() + ", version \"" + version + "\"");

		Thread announce = new Thread(() -> {
			while (true) {
				try {
					udp.send(new DatagramPacket(new byte[] {0x66}, 1, phoneAddress, 6666));
					Thread.sleep(1000);
				} catch (Exception e) {
					return;
				}
			}
		});
		announce.setDaemon(true);
		announce.start();

		Thread console = new Thread(TvBox::readConsole);
		console.setDaemon(true);
		console.start();

		while (true) {
			Socket socket = server.accept();
			System.out.println("connected: " + socket.getInetAddress().getHostAddress());
			new Thread(() -> serve(socket, version)).start();
		}
	}

	static void serve(Socket socket, String version) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			phone = out;
			Thread.sleep(200);
			send(out, new byte[] {0x01});
			while (true) {
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				System.out.println(decode(payload));
				if (payload[0] == 0x70) {
					send(out, concat((byte) 0x70, version.getBytes(StandardCharsets.UTF_8)));
				} else if (payload[0] == 0x60) {
					send(out, concat((byte) 0x60, frame()));
				}
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("disconnected: " + socket.getInetAddress().getHostAddress());
		}
	}

	static String decode(byte[] p) {
		int cmd = p[0] & 0xff;
		String rest = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
		switch (cmd) {
			case 0x13: {
				ByteBuffer b = ByteBuffer.wrap(p, 1, 8).order(ByteOrder.LITTLE_ENDIAN);
				return "mouse_mov dX=" + b.getInt() + " dY=" + b.getInt();
			}
			case 0x50: {
				ByteBuffer b = ByteBuffer.wrap(p, 1, 12);
				return "G_Sensor x=" + b.getFloat() + " y=" + b.getFloat() + " z=" + b.getFloat();
			}
			case 0x15: return "raw_motion_event " + rest;
			case 0x43: return "input_method_content " + rest;
			case 0x71: return "video_play " + rest;
			case 0x70: return "version_validate";
			case 0x60: return "screen_frame_syn";
			default: return KEYS.getOrDefault(cmd, String.format("unknown 0x%02x", cmd));
		}
	}

	/** A 160x90 PNG of one solid colour, a new hue for every frame. */
	static byte[] frame() throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((frameCount++ % 12) / 12f, 0.8f, 0.9f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static void readConsole() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				DataOutputStream out = phone;
				if (out == null) {
					System.out.println("no phone connected");
				} else if (line.startsWith("input ")) {
					String text = line.substring(6);
					String body = text.length() + "," + text.length() + "," + text;
					send(out, concat((byte) 0x41, body.getBytes(StandardCharsets.UTF_8)));
				} else if (line.equals("hide")) {
					send(out, new byte[] {0x40});
				}
			}
		} catch (IOException e) {
			System.out.println("console: " + e);
		}
	}

	static byte[] concat(byte type, byte[] body) {
		byte[] all = new byte[body.length + 1];
		all[0] = type;
		System.arraycopy(body, 0, all, 1, body.length);
		return all;
	}

	static void send(DataOutputStream out, byte[] payload) throws IOException {
		synchronized (out) {
			out.writeInt(payload.length);
			out.write(payload);
			out.flush();
		}
	}
}
