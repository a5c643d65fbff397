/*
 * Mirrors a remote screen and forwards local input to it over the shared connection
 * TVClientActivity.mCtc. A worker thread with its own Looper registers a Handler through
 * Helper.SimulateTvHelper, asks for one frame, and, for each byte[] reply, draws the image
 * stretched over the surface and asks for the next frame 500 ms later. The flags isSyn and
 * isSendSynWithoutReply are shared between that thread, the UI callbacks and the lifecycle
 * methods, and together they decide whether another request goes out. Accelerometer readings,
 * touches and the popup menu's buttons are each sent as messages that start with a Protocol tag
 * byte.
 */
package com.yf.tvclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class SimulateTvActivity extends Activity{
	private SensorManager mSensorManager = null;

	private SimulateSurfaceView simulateSurfaceView = null;
	private Button mBtnRefresh, mBtnSetting, mBtnBack, mBtnMenu;
	private PopupWindow mPopupMenu = null;
	
    View menuView = null;

	private boolean isSyn = true;//是否同步
	/**
	 * True while a frame request is outstanding. Send sites test it before sending and set it
	 * first, and any byte[] reply clears it, so a new request is not stacked on top of one that is
	 * still pending.
	 */
	private boolean isSendSynWithoutReply = false;//是否发起同步直接帧的帧请求
	/**
	 * Holds isSyn across onStop, which forces isSyn to false, so that onRestart resumes streaming
	 * only if it was running before.
	 */
	private boolean isPreviousSyn = isSyn;
	
    private SensorEventListener mListener = new SensorEventListener(){
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }
        
        @Override
        public void onSensorChanged(SensorEvent arg0) {        
        	 if(TVClientActivity.mCtc != null)
             {
             	// The axes are remapped before sending: readings (1, 2, 3) go out as x = -2, y =
             	// 1, z = 3. The three floats fill the 12-byte buffer in ByteBuffer's default
             	// big-endian order.
             	float x = -arg0.values[1];
             	float y = arg0.values[0];
             	float z = arg0.values[2];
             	
             	ByteBuffer bbuf = ByteBuffer.allocate(12);
             	
             	bbuf.putFloat(x);
             	bbuf.putFloat(y);
             	bbuf.putFloat(z);
             	
             	// The one-byte G_Sensor tag and the 12 float bytes are joined by
             	// TVClientActivity.bytesLinkBytes. Nothing is sent while there is no connection.
             	byte[] bytes = {Protocol.G_Sensor};
             
             	TVClientActivity.mCtc.sendByteData(TVClientActivity.bytesLinkBytes(bytes, bbuf.array()));
             }
        }
    };
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		simulateSurfaceView = new SimulateSurfaceView(this);
		setContentView(simulateSurfaceView);
		
		// menuView must be inflated before initView, which looks up the buttons in it, and
		// setListenerEvent must come after initView, because it uses those buttons.
		menuView = getLayoutInflater().inflate(R.layout.simulate_tv_popup_menu, null);
        if(null!=menuView)
        {
        	mPopupMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);   
        }
		
        initView(); 
        setListenerEvent();
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);  
		// The usage hint appears 2000 ms after creation, posted through the surface view so that
		// it runs on the UI thread.
		simulateSurfaceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast tips = Toast.makeText(SimulateTvActivity.this, R.string.simulate_tv_popup_menu_tips, Toast.LENGTH_LONG);
				tips.setGravity(Gravity.CENTER,0,0);
				tips.show();
			}
		}, 2000);
	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
	}
	
	/**
	 * Each worker thread lives only as long as the drawing surface: it starts in surfaceCreated
	 * and its Looper is quit in surfaceDestroyed.
	 */
	class SimulateSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
		SurfaceHolder surfaceHolder = null;
		SimulateViewThread simulateViewThread = null;

		public SimulateSurfaceView(Context context) {
			super(context);	
			
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
		}
		
		class SimulateViewThread extends Thread{
			private Handler mHandler = null;
			
			public void end(){	
				//Remove current Handler
				Helper.SimulateTvHelper.releaseHandler();
				// no reply reaches a released handler, so none is awaited any more
				isSendSynWithoutReply = false;
				if (mHandler != null) {
					mHandler.getLooper().quit();
				}
			}
			
			public void run(){
				Looper.prepare();

				//Create Handler
				mHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						if( !(msg.obj instanceof byte[]) )
							return;	
						// Any byte[] reply ends the pending request. A message whose obj is not a
						// byte[] leaves the flag as it was.
						isSendSynWithoutReply = false;
						
						// When streaming has been turned off, the next reply that arrives is
						// answered with a stop request instead of a new frame request.
						if(!isSyn){
							sendStopSynFrameMsg();//停止同步直播请求
						}else{
							int idx = 1;
							byte[] rawMsg =  (byte[]) msg.obj;
							
							// A one-byte reply carries no image. The thread waits 500 ms and asks
							// again.
							if(rawMsg.length == 1){
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(!isSendSynWithoutReply){
									isSendSynWithoutReply = true;
									sendSynFrameMsg();//在发起帧请求
								}
								return;
							}
							
							// The first byte is skipped and the remaining bytes are the image, so
							// a 1001-byte reply yields 1000 image bytes.
							ByteBuffer imgData = ByteBuffer.wrap(rawMsg,idx,rawMsg.length - 1);

							byte[] arrImgData = new byte[rawMsg.length - 1];
							imgData.get(arrImgData, 0, arrImgData.length);
							
							// lockCanvas can return null when the surface is not ready. The frame
							// is then dropped, but the next request is still sent.
							Canvas canvas = surfaceHolder.lockCanvas();
							if(canvas != null){
								onDraw(canvas, arrImgData);
								surfaceHolder.unlockCanvasAndPost(canvas);			
							}
							
							// This sleep blocks the handler thread, which spaces requests at least
							// 500 ms apart, plus decode time, so the stream runs at no more than
							// about two frames a second.
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							if(!isSendSynWithoutReply){
								isSendSynWithoutReply = true;
								sendSynFrameMsg();//在发起帧请求
							}
						}
					}
				};
				// The handler is registered before the first request is sent, so the reply to that
				// request has somewhere to arrive. A request onRestart already sent is not repeated.
				Helper.SimulateTvHelper.setHandler(mHandler);
				//Send message to server, to start screen capture
				if(!isSendSynWithoutReply){
					isSendSynWithoutReply = true;
					sendSynFrameMsg();//发起同步直播请求
				}
				
				// Blocks until end() quits this Looper. After that the thread finishes, and a new
				// thread is created if the surface comes back.
				Looper.loop();
			}
		}
		
		/**
		 * Decodes the image and stretches it to the full canvas, ignoring aspect ratio: a 640x360
		 * frame on a 1080x1920 canvas is scaled to 1080x1920. Bytes that do not decode draw
		 * nothing.
		 */
		public void onDraw(Canvas canvas, byte[] imgData){
			Bitmap bp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			if(bp != null){
				Bitmap scaledBmp = Bitmap.createScaledBitmap(bp, canvas.getWidth(), canvas.getHeight(), true);
				if(scaledBmp != null){
					canvas.drawBitmap(scaledBmp, 0, 0, null);					
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			simulateViewThread = new SimulateViewThread();
			simulateViewThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			simulateViewThread.end();
		}
	}

	protected void onStop() {
		// The current state is saved before isSyn is forced off, so onRestart can tell whether to
		// resume.
		isPreviousSyn = isSyn;
		isSyn = false;
		sendStopSynFrameMsg();//发起停止同步直播请求
		
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(isPreviousSyn){
			isSyn = true;	
		    // The flag is set without being checked and without waiting for the worker thread, so
		    // the request goes out at once.
		    isSendSynWithoutReply = true;
		    sendSynFrameMsg();//发起同步直播请求  
	    }	    
	}
	
	@Override
	protected void onDestroy() {
	    // The sensor listener is also unregistered in onPause. It is unregistered here again, and
	    // the popup is dismissed, before the window goes away.
	    if(mSensorManager!=null)
	        mSensorManager.unregisterListener(mListener);
	    if(mPopupMenu!=null){
	    	mPopupMenu.dismiss();
	    	mPopupMenu=null;
	    }
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {

		if(mSensorManager!=null)
	        mSensorManager.unregisterListener(mListener);
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		Sensor sensor = null;
		if(mSensorManager!=null){
		// Registration pairs with the unregistration in onPause, so readings are sent only while
		// the activity is in the foreground. Devices without an accelerometer send none.
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		}
		if(sensor!=null)
	        mSensorManager.registerListener(mListener,sensor,SensorManager.SENSOR_DELAY_NORMAL);
	}
	
    /**
     * Sends a single Protocol.screen_frame_syn byte. Nothing is sent when there is no connection.
     */
    public void sendSynFrameMsg(){
    	if(TVClientActivity.mCtc != null)
    	{
    		byte[] bytes = {Protocol.screen_frame_syn};
    		TVClientActivity.mCtc.sendByteData(bytes);
    	}
    }
    
    public void sendStopSynFrameMsg(){
    	if(TVClientActivity.mCtc != null)
    	{
    		byte[] bytes = {Protocol.screen_frame_syn_stop};
    		TVClientActivity.mCtc.sendByteData(bytes);
    	}
    }

    protected void initView() {    	
    	mBtnRefresh = (Button) menuView.findViewById(R.id.button_refresh);
    	mBtnSetting = (Button) menuView.findViewById(R.id.button_setting);
    	mBtnBack = (Button) menuView.findViewById(R.id.button_back);
    	mBtnMenu = (Button) menuView.findViewById(R.id.button_menu);
    }
    
    protected void setListenerEvent() {
    	mBtnRefresh.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning streaming off only clears isSyn; the stop request goes out when the next
				// reply arrives. Turning it on sends a request only if none is pending.
				if(isSyn){
					isSyn = false;
					mBtnRefresh.setBackgroundResource(R.drawable.select_btn_simalate_tv_refresh);
				}else{
					if(!isSendSynWithoutReply){
						isSendSynWithoutReply = true;
				        sendSynFrameMsg();//发起同步直播请求
					}
					isSyn = true;
					mBtnRefresh.setBackgroundResource(R.drawable.select_btn_simalate_tv_refresh_stop);
				}
			}
		});
    	
    	mBtnSetting.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Opens the IpAdressList screen.
                Intent settingsIntent  = new Intent(SimulateTvActivity.this, IpAdressList.class);  
	            startActivity(settingsIntent);   
			}
		});
    	
    	mBtnBack.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The Back and Menu buttons vibrate, then send a single key byte to the remote
				// side.
				Helper.Vibrator.vibrate(SimulateTvActivity.this);			
			    if(TVClientActivity.mCtc != null)
		        {
		    		byte[] bytes = {Protocol.key_back};
		    		TVClientActivity.mCtc.sendByteData(bytes);		     
		        }
			}
		});
    	
    	mBtnMenu.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Helper.Vibrator.vibrate(SimulateTvActivity.this);
			    if(TVClientActivity.mCtc != null)
		        {
		    		byte[] bytes = {Protocol.key_menu};
		    		TVClientActivity.mCtc.sendByteData(bytes);		     
		        }
			}
		});
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = true;
		
		// The Menu key toggles the popup and is always consumed. Every other key goes to the
		// default handling.
		if( keyCode==KeyEvent.KEYCODE_MENU )
        {
            if(mPopupMenu!=null && simulateSurfaceView!=null)
            {
	            if (mPopupMenu.isShowing()) 
	            {
	            	mPopupMenu.dismiss();  
	            }    
	            else 
	            {
	            	mPopupMenu.showAtLocation(simulateSurfaceView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0 , 0);//显示菜单
					// Each time the menu is shown, this show time is reset, so an older task does
					// not close a newer menu: shown at 0 s, closed at 2 s, shown again at 3 s, the
					// first task fires at 5 s, sees 2000 ms elapsed and leaves the menu open, and
					// the second task closes it at 8 s.
					timer = SystemClock.uptimeMillis();
					final Timer menuTimer = new Timer();
					menuTimer.schedule(
							new TimerTask() {
								
								@Override
								public void run() {
									try {
										if( SystemClock.uptimeMillis() - timer >= 5000){
											// 菜单只能在主线程关闭
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(mPopupMenu!=null && mPopupMenu.isShowing())
														mPopupMenu.dismiss();
												}
											});
										}
									} catch (Throwable e) {
										e.printStackTrace();
									}
									// one task a timer: its thread ends with it
									menuTimer.cancel();
								}
							}, 5000);
	            }
            }
        }
		else{
        	_ret = super.onKeyDown(keyCode, event);
		}
		
        return _ret;
	}
	
	/**
	 * Uptime in milliseconds when the popup menu was last shown, read by the auto-dismiss task on
	 * its Timer thread.
	 */
	long timer = 0;

	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every touch event is converted into a byte stream and sent. Returning true consumes the
		// gesture, so the later move and up events are delivered here too.
		MotionEventByteStream moEventInByte = new MotionEventByteStream(this, event);
		moEventInByte.sendByteStream();
        return true;
    }
}
