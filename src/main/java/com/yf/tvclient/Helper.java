package com.yf.tvclient;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * State and helpers shared by the screens and the connection threads.
 */
public class Helper {

	public static class ConnectionInfo {
		/** Address of the TV box the TCP client is connected to, null while not connected. */
		public static String TcpConnectIp = null;
	}

	/**
	 * Splits the TCP byte stream from the TV into payloads. The TV frames each payload as the
	 * phone does (4-byte big-endian length, then the payload); a frame may span several reads
	 * and one read may hold several frames, so unparsed bytes are kept until they complete one.
	 */
	public static class ReceiveDataParser {
		/**
		 * Bytes received but not yet returned as a payload: a partial frame, or the frames after
		 * one just returned.
		 */
		private static ByteArrayOutputStream pending = new ByteArrayOutputStream();

		public static synchronized void init() {
			pending = new ByteArrayOutputStream();
		}

		/**
		 * Appends the first len bytes of a read to the pending bytes. It does not clear them; only
		 * the no-argument init does.
		 */
		public static synchronized void init(byte[] buf, int len) {
			pending.write(buf, 0, len);
		}

		/** Returns the next whole payload, or null until one has fully arrived. */
		public static synchronized byte[] parseReceiveData() {
			// Four bytes are needed before the length can be read.
			if (pending.size() < 4) {
				return null;
			}
			byte[] data = pending.toByteArray();
			// For example, leading bytes 0,0,0,3 give length 3, so the frame is complete only at 7
			// bytes.
			int length = ByteBuffer.wrap(data).getInt();
			if (data.length - 4 < length) {
				return null;
			}
			// The bytes past this frame are put back, so the next call can return the frame after
			// it. For example, 13 bytes with a 5-byte frame leave 8 pending.
			pending.reset();
			pending.write(data, 4 + length, data.length - 4 - length);
			return Arrays.copyOfRange(data, 4, 4 + length);
		}

		public static synchronized void release() {
			pending.reset();
		}
	}

	/**
	 * Buzzes for 50 ms, and does nothing when the system returns no vibrator service.
	 */
	public static class Vibrator {
		public static void vibrate(Context context) {
			android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(50);
			}
		}
	}

	/** What the TV's input method holds when it asks the phone to type (Protocol.input_method_show). */
	public static class InputControl {
		public static String receiveText = null;
		public static int selectionStart = 0;
		public static int selectionEnd = 0;
	}

	/** Hands the TV's screen frames to the thread that draws them. */
	public static class SimulateTvHelper {
		/**
		 * Set, cleared and used under the class lock, so a frame is never posted to a handler
		 * while it is being released.
		 */
		private static Handler sHandler = null;

		public static synchronized void setHandler(Handler handler) {
			sHandler = handler;
		}

		public static synchronized void releaseHandler() {
			sHandler = null;
		}

		/** The whole payload, type byte first; dropped while no drawing thread is registered. */
		public static synchronized void dealRawData(byte[] data) {
			if (sHandler != null) {
				sHandler.obtainMessage(0, data).sendToTarget();
			}
		}
	}

	public static class EventObjSender {
		/**
		 * Prefixes the raw_motion_event type byte. Events are dropped while mCtc is null.
		 */
		public static void sendMotionEventObj(byte[] bytes) {
			if (TVClientActivity.mCtc != null) {
				byte[] cmd = {Protocol.raw_motion_event};
				TVClientActivity.mCtc.sendByteData(TVClientActivity.bytesLinkBytes(cmd, bytes));
			}
		}
	}
}
