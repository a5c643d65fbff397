/*
 * Runs a UDP endpoint bound to one port, which is also the destination port for every send. The
 * send methods each start a new thread that sends one datagram, either to the address given to the
 * constructor or to an address resolved on that thread. receive() starts a loop that holds a Wi-Fi
 * multicast lock and records each distinct sender IP. Every 3.5 s it copies those IPs into the
 * static mAllIpAdress list, and it reports the number of known senders to the handler. close()
 * sets mIsStop and closes the socket, which ends the loop.
 */
package com.yf.tvclient;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class CommDatagramSocket {

	private static final String TAG = "tvclient.CommDatagramSocket";
	
	Context mContext = null;
	DatagramSocket mDgSocket = null;
	
	String mIpAddress;
	int mPort;
	Handler mHandler = null;
	InetAddress mInetAddress = null;

	byte[] mReceiveByte;
	String mReceiveString;
	String mReceiveIp = "255.255.255.255";
	String mNextIp = "255.255.255.255";
	/**
	 * Static, so every instance shares it; each constructor replaces it with a new empty list, and
	 * only the receive thread fills it.
	 */
	static List<String> mAllIpAdress = null;

	
	DatagramPacket mPacket;

	boolean mIsStop;
	
	/**
	 * If binding or address lookup fails, the stack trace is printed and mDgSocket or mInetAddress
	 * stays null; the worker threads then test only mDgSocket.
	 */
	CommDatagramSocket(Context context, String ipAddress, int port,Handler handler) {
		this.mContext = context;
		this.mIpAddress = ipAddress;
		this.mPort = port;
		this.mHandler = handler;
		try {
			mDgSocket = new DatagramSocket(mPort);
			mInetAddress = InetAddress.getByName(mIpAddress);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		mAllIpAdress = new ArrayList<String>();

	}
	
	public void receive() {
		ThreadReceive thRev = new ThreadReceive();
		thRev.start();

	}
	

	public void sendString(String buffer) {
		ThreadSendString thSend = new ThreadSendString(buffer);

		thSend.start();

	}
	
	
	public void sendStringByIp(String buffer, String sendToIp) {
		ThreadSendStringByIp thSendStringByIp;
		thSendStringByIp = new ThreadSendStringByIp(buffer,sendToIp);
		thSendStringByIp.start();

	}
	
	public void sendByte(byte[] buffer) {
		ThreadSendByte thSend = new ThreadSendByte(buffer);
		thSend.start();
	}
	
	
	
	public void sendByteByIp(byte[] buffer, String sendToIp) {
		ThreadSendByteByIp thSendByteByIp;
		thSendByteByIp = new ThreadSendByteByIp(buffer,sendToIp);
		thSendByteByIp.start();

	}

	
	/**
	 * A receive() blocked in the loop throws IOException once the socket is closed, so the thread
	 * exits through its catch block instead of waiting for the flag check.
	 */
	public void close() {
		mIsStop = true;
		if (mDgSocket != null) {
			mDgSocket.close();
		}
	}

	
	class ThreadReceive extends Thread {
		public void run() {
			// One 2048-byte buffer is reused for every packet; DatagramSocket discards the part of
			// a longer datagram that does not fit.
			byte[] data = new byte[2048];
			long beginTime = SystemClock.uptimeMillis();
			boolean notInit = true;
			long IpRefreshTime = SystemClock.uptimeMillis();
			List<String> tempIpAdress = new ArrayList<String>();
			boolean notInitIpAdress = true;
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiManager.MulticastLock ml = wifi.createMulticastLock("just some tag text");
			// Lets the Wi-Fi interface deliver broadcast and multicast datagrams; each of the
			// three exits from run releases it.
			ml.acquire();

			while (!mIsStop) {
				// Checked once per loop pass, so after the first 300 ms a message goes out after
				// each received packet. With two or more IPs the first message carries arg1 3 and
				// later ones arg1 2; with exactly one IP mMsgWhatUdp is sent; with none, nothing
				// is sent.
				if (SystemClock.uptimeMillis() - beginTime >= 300) {
					// One-time seeding, so the count check has data before the first 3500 ms
					// refresh.
					if (notInitIpAdress) {
						mAllIpAdress.addAll(tempIpAdress);
						notInitIpAdress = false;
					}
					if (mAllIpAdress.size() > 1) {
						if (notInit) {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.arg1 = 3;
							msg.sendToTarget();
							notInit = false;
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.arg1 = 2;
							msg.sendToTarget();
						}

					} else if (mAllIpAdress.size() == 1) {
						Message msg = mHandler.obtainMessage();
						msg.what = TVClientActivity.mMsgWhatUdp;
						msg.arg1 = TVClientActivity.mMsgArgs1Byte;
						msg.sendToTarget();
						notInit = false;
					}
				}
				// Replaces the shared list with the senders heard in the last window, so a sender
				// that goes quiet drops out. For example, packets from A, B and A in one window
				// leave the list as [A, B].
				if (SystemClock.uptimeMillis() - IpRefreshTime >= 3500) {
					mAllIpAdress.clear();
					mAllIpAdress.addAll(tempIpAdress);
					tempIpAdress.clear();
					IpRefreshTime = SystemClock.uptimeMillis();
				}

				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					if (mDgSocket != null) {
						mDgSocket.receive(packet);
						mReceiveIp = packet.getAddress().toString().substring(1);
						if (!mReceiveIp .equals("0.0.0.0")) {
							int i = 0;
							// A linear search; i reaches size only when the IP is new.
							for (; i < tempIpAdress.size(); i++) {
								if (mReceiveIp.equals(tempIpAdress.get(i))) {
									break;
								}
							}
							if (i == tempIpAdress.size()) {
								tempIpAdress.add(mReceiveIp);
							}
							// mReceiveByte is the whole shared buffer, and the next packet
							// overwrites it; mReceiveString covers only this packet's bytes.
							mReceiveByte = packet.getData();
							mReceiveString = new String(packet.getData(),packet.getOffset(), packet.getLength());
						}
					} else {
						// no socket to read from
						ml.release();
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					ml.release();
					return;

				}

			}
			ml.release();
		}
	}

	class ThreadSendString extends Thread implements Runnable 
	{
		private String mSendData;
		
		public ThreadSendString(String sendData)
		{
			mSendData = sendData;
		}

		public void run() {
			if (mDgSocket != null) {
				// getBytes uses the platform default charset.
				byte[] data = mSendData.getBytes();
				DatagramPacket packet = new DatagramPacket(data, data.length,
						mInetAddress, mPort);
				try {
					mDgSocket.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ThreadSendStringByIp extends Thread implements Runnable 
	{
		private String mSendData;
		private String mIpString;
		
		public ThreadSendStringByIp(String sendData, String ip)
		{
			mSendData = sendData;
			mIpString = ip;
		}

		public void run() {
			if (mDgSocket != null) {
				DatagramPacket packet;
				try {
					byte[] data = mSendData.getBytes();
					// Resolved into a local, so concurrent send threads do not share the address.
					InetAddress sendInetAddress = InetAddress.getByName(mIpString);
					packet = new DatagramPacket(data, data.length,
							sendInetAddress, mPort);
					mDgSocket.send(packet);

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	
	/**
	 * The array is kept by reference, so changes the caller makes before the thread runs are what
	 * gets sent.
	 */
	class ThreadSendByte extends Thread implements Runnable
	{
		private byte[] mSendData;
		public ThreadSendByte(byte[] sendData)
		{
			mSendData = sendData;
		}

		public void run() 
		{
			if(mDgSocket != null)
			{
				byte[] data = mSendData;
				DatagramPacket packet = new DatagramPacket(data, data.length, mInetAddress, mPort);
				try
				{
					mDgSocket.send(packet);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

		}
	}
	
	class ThreadSendByteByIp extends Thread implements Runnable
	{
		private byte[] mSendData;
		private String mIpString;
		
		public ThreadSendByteByIp(byte[] sendData, String ip)
		{
			mSendData = sendData;
			mIpString = ip;
		}

		public void run() 
		{
			if (mDgSocket != null) 
			{
				DatagramPacket packet;
				try
				{
					byte[] data = mSendData;
					// Resolved on this thread, so a host-name lookup does not block the caller; an
					// unresolvable name is logged and the datagram is dropped.
					InetAddress sendInetAddress = InetAddress.getByName(mIpString);
					packet = new DatagramPacket(data, data.length,
							sendInetAddress, mPort);
					mDgSocket.send(packet);

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
