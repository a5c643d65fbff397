/*
 * Keeps a TCP connection to one server, using a separate thread for connecting, receiving and
 * sending. Once connected, a looper thread writes outgoing data, and a receive thread passes each
 * read to Helper.ReceiveDataParser and posts every message the parser returns to the handler.
 * sendByteData adds a 4-byte length prefix and queues the result to the sender's looper, so
 * ConnectServer must be called and the sender started before any data goes out. End of stream, an
 * I/O error or an exit request closes the socket and quits the sender's looper. Message what 3 is
 * posted when the socket had not already been closed.
 */
package com.yf.tvclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class CommTcpClientSocket 
{
	private static final String TAG = "tvclient.CommTcpClientSocket";
	
	/**
	 * Points at the receive thread's buffer; only the first mReceiveLen bytes are from the latest
	 * read, and the next read overwrites them.
	 */
	public byte[] mRecieveByte;
	public String mRecieveString;
	public int mReceiveLen = 0;
	private Socket mSocket;
	private Handler mHandler;
	private String mServerIp;
	private int mPort;
	
	/**
	 * Set by the connect thread and cleared on every disconnect path; while it is null,
	 * sendByteData drops its data.
	 */
	private ThreadByteSend thrdByteSend = null;
	
	public CommTcpClientSocket(String ip, int port, Handler handler)
	{
		this.mServerIp = ip;
		this.mPort = port;
		this.mHandler = handler;
		Helper.ReceiveDataParser.init();
	}
	
	public void ConnectServer()
	{
		new ThreadConn().start();
	}
	
	/**
	 * ByteBuffer is big-endian, so a 3-byte payload becomes 7 bytes: 00 00 00 03 followed by the
	 * payload. Data is also dropped while the sender's handler is null, because that handler is
	 * created only inside its run().
	 */
	public void sendByteData(byte[] buf)
	{
		if(null == thrdByteSend)
		{
			return;
		}
		
		if(null == thrdByteSend.mHandler)
		{
			return;
		}
		
		try
		{
			ByteBuffer bbuf = ByteBuffer.allocate(4 + buf.length);
			bbuf.putInt(buf.length);
			bbuf.put(buf);
			
			Message msg = thrdByteSend.mHandler.obtainMessage();
			msg.obj = bbuf.array();
			msg.sendToTarget();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Queues a one-byte payload that the sender recognizes in its 5-byte framed form and answers
	 * by closing the socket; the parser is released on this thread right after queueing.
	 */
	public void exit()
	{
		byte[] buffer = new byte[1];
		buffer[0] = Protocol.client_exit;
		sendByteData(buffer);
		Helper.ReceiveDataParser.release();
	}
	
	class ThreadConn extends Thread
	{
		public void run()
		{
			try 
			{
				// Blocking connect; on failure the catch clears TcpConnectIp and posts what 3.
				mSocket = new Socket(mServerIp,mPort);
				mSocket.setTcpNoDelay(true);
				
				Log.d(TAG, "connected");
				
				// An existing sender is kept, so only one looper thread writes to the socket.
				if(null == thrdByteSend)
				{
					thrdByteSend = new ThreadByteSend();
					thrdByteSend.start();
				}
				
				Helper.ConnectionInfo.TcpConnectIp = mServerIp;
				ThreadTcpByteRecieve thrdTcpByteRecieve = new ThreadTcpByteRecieve();
				thrdTcpByteRecieve.start();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Helper.ConnectionInfo.TcpConnectIp = null;
				Message msg = mHandler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}
			
		}
	}
	
	class ThreadTcpByteRecieve extends Thread
	{
		public void run()
		{
			if(null == mSocket)
			{
				return;
			}
			
			// -20 is the most favorable Linux nice value.
			android.os.Process.setThreadPriority(-20);
			
			byte[] buf = new byte[800*1024];
			int len;
			
			InputStream iRecieve;
			DataInputStream diRecieve;
			try 
			{
				iRecieve = mSocket.getInputStream();
				diRecieve = new DataInputStream(iRecieve);
			
				// A single read can yield zero or several parsed messages, so the parser is
				// drained until it returns null.
				while((len = diRecieve.read(buf)) != -1)
				{
					mRecieveByte = buf;
					mReceiveLen = len;

					
					Helper.ReceiveDataParser.init(buf, len);
				
					while(true)
					{
						byte[] msgData = Helper.ReceiveDataParser.parseReceiveData();
						if(msgData == null)
						{
							break;
						}
						Message msg = mHandler.obtainMessage();
						msg.what = TVClientActivity.mMsgWhatTcp;
						msg.arg1 = TVClientActivity.mMsgArgs1Byte;
						msg.obj = msgData;
						msg.sendToTarget();
					}
				}
				
				// stream ended: close the socket and stop the sender
				boolean isSocketClosed = false;
				
				// A socket that is already closed, for example by an exit request, means the
				// disconnect was intended, so what 3 is not posted.
				if (mSocket != null) 
				{
					if (mSocket.isClosed())
					{
						isSocketClosed = true;
					}
					else
					{
						try {
							mSocket.close();
					    } 
						catch (IOException io) 
						{
						    io.printStackTrace();
					    } 
					    catch(Throwable t)
					    {
					    	t.printStackTrace();
					    }
					    
					    mSocket = null;
					}
				}
				else
				{
					isSocketClosed = true;
				}
				
				// The field is cleared before end() so that sendByteData stops queueing to a
				// looper that is quitting.
				ThreadByteSend tempThrdByteSend = null;
				
				if(null != thrdByteSend)
				{
					tempThrdByteSend = thrdByteSend;
					thrdByteSend = null;
				}
				
				if(null != tempThrdByteSend)
					tempThrdByteSend.end();
				
				if(false == isSocketClosed)
				{
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
				}
			} 
			catch (IOException e) 
			{
				// Same teardown as end of stream, plus clearing TcpConnectIp; a read that fails
				// because exit closed the socket finds it closed and posts nothing.
				try
				{
					boolean isSocketClosed = false;
					
					Helper.ConnectionInfo.TcpConnectIp = null;
					
					if (mSocket != null) 
					{
						if (mSocket.isClosed())
						{
							isSocketClosed = true;
						}
						else
						{
							try {
								mSocket.close();
						    } 
							catch (IOException io) 
							{
							    io.printStackTrace();
						    } 
						    catch(Throwable t)
						    {
						    	t.printStackTrace();
						    }
						    
						    mSocket = null;
						}
						
					}
					else
					{
						isSocketClosed = true;
					}
						
					ThreadByteSend tempThrdByteSend = null;
					
					if(null != thrdByteSend)
					{
						tempThrdByteSend = thrdByteSend;
						thrdByteSend = null;
					}
					
					if(null != tempThrdByteSend)
						tempThrdByteSend.end();
					
					
					if(false == isSocketClosed)
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						msg.sendToTarget();
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}	
	}
	
	class ThreadByteSend extends Thread
	{
		private Handler mHandler = null;
		
		public ThreadByteSend()
		{
			android.os.Process.setThreadPriority(-20);
		}
		
		/**
		 * Looper.quit discards pending messages; if run() has not yet created mHandler, this does
		 * nothing.
		 */
		public void end()
		{
			if(null != mHandler)
			{
				Looper looper = mHandler.getLooper();
				if(null != looper)
				{
					Log.d(TAG,"quit looper");
					looper.quit();
				}
			}
		}
		
		public void run()
		{
			// Must come before the Handler is created so the handler is bound to this thread's
			// looper.
			Looper.prepare();
			
			mHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// Anything that is not a byte array, and any data queued after the socket is
					// gone, is silently dropped.
					if(!(msg.obj instanceof byte[]))
					{
						return;
					}
					
					if(null == mSocket)
					{
						return;
					}
					
					if(mSocket.isClosed())
					{
						return;
					}
					
					byte[] sendData = (byte[])msg.obj;
					
					// a single zero byte after the length prefix requests disconnect
					if(sendData.length == 5 && sendData[4] == Protocol.client_exit)
					{
						try 
						{
							mSocket.close();
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						}
						catch(Throwable t)
						{
							t.printStackTrace();
						}
						
						mSocket = null;
						Helper.ConnectionInfo.TcpConnectIp = null;
						
						ThreadByteSend tempThrdByteSend = null;
						
						if(null != thrdByteSend)
						{
							tempThrdByteSend = thrdByteSend;
							thrdByteSend = null;
						}
						
						if(null != tempThrdByteSend)
							tempThrdByteSend.end();
						
						return;
					}
					
					
					try 
					{
						OutputStream oSend = mSocket.getOutputStream();
						DataOutputStream doSend = new DataOutputStream(oSend);
						// The framed array is written in one call; nothing buffers it, so it goes
						// straight to the socket stream.
						doSend.write(sendData);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						
						// On a failed write the same teardown runs, except that what 3 is posted
						// before the sender's looper is quit.
						try
						{
							boolean isSocketClosed = false;
							
							Helper.ConnectionInfo.TcpConnectIp = null;
							
							if (mSocket != null) 
							{
								if (mSocket.isClosed())
								{
									isSocketClosed = true;
								}
								else
								{
									try {
										mSocket.close();
								    } 
									catch (IOException io) 
									{
									    io.printStackTrace();
								    } 
								    catch(Throwable t)
								    {
								    	t.printStackTrace();
								    }
								    
								    mSocket = null;
								}
								
							}
							else
							{
								isSocketClosed = true;
							}
							 
							if(false == isSocketClosed)
							{
								Log.d("isSocketClosed", "isSocketClosed " + 32);
								Message msgtmp = CommTcpClientSocket.this.mHandler.obtainMessage();
								msgtmp.what = 3;
								msgtmp.sendToTarget();
							}
								
							ThreadByteSend tempThrdByteSend = null;
							
							if(null != thrdByteSend)
							{
								tempThrdByteSend = thrdByteSend;
								thrdByteSend = null;
							}
							
							if(null != tempThrdByteSend)
								tempThrdByteSend.end();
							
						}
						catch(Throwable t)
						{
							t.printStackTrace();
						}
						
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
				}
			};
			
			// Blocks, handling queued sends until end() quits the looper.
			Looper.loop();
		}
	}

}
