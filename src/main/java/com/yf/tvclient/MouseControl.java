/*
 * Turns the phone into a touchpad and motion remote for the TV. Finger drags become relative mouse
 * deltas, short motionless taps become clicks, and accelerometer readings become three floats.
 * Buttons send back and menu keys or open other screens. Every command goes through the static
 * TVClientActivity.mCtc connection, and each send is skipped while that connection is null.
 * Lifecycle methods show the TV cursor on create and start and hide it on stop and destroy, while
 * the sensor listener is registered in onResume and removed in onPause and onDestroy.
 */
package com.yf.tvclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.yf.tvclient.search.SearchActivity;

import java.nio.ByteBuffer;

public class MouseControl extends Activity {

	private static final String TAG = "tvclient.MouseControl";
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Position of the last ACTION_DOWN, used only to decide whether the finger stayed still enough
	 * for a click.
	 */
	private float mPreTouchDownStartX;
	private float mPreTouchDownStartY;
	/**
	 * Position of the previous touch event, the reference each move delta is measured from.
	 */
	private float mPreTouchMoveStartX;
	private float mPreTouchMoveStartY;
	/**
	 * Static, so the timing values are shared by every instance of this activity.
	 */
	static long mCurrTime;
	static long mPreTime=0;
	static boolean mIsClick;
	
	private Button mSettings;
	private Button mRemoteControl;
	private Button mBack;
	private Button mMenu;
	private Button mScreenFrame;
	private Button mSearchMovie;
	private SensorManager mSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mouse);
		  
		initView();
		setListenerEvent();
		
		
		// onStart runs right after this, so a fresh launch sends mouse_show twice.
		if(TVClientActivity.mCtc != null)
		{
			byte[] cmd = {Protocol.mouse_show};
			TVClientActivity.mCtc.sendByteData(cmd);
		}
		// Only the manager is fetched here; the accelerometer listener is attached in onResume.
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Keeps the display awake while this screen is shown, so the touchpad stays usable.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		                   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initView(){
		
		mSettings = (Button) findViewById(R.id.btn_track_setting);
		mRemoteControl = (Button) findViewById(R.id.btn_remote_control);
		mBack = (Button)findViewById(R.id.btn_track_back);
		mMenu = (Button)findViewById(R.id.btn_track_menu);
		mScreenFrame = (Button) findViewById(R.id.btn_mouse_remote);
		mSearchMovie = (Button)findViewById(R.id.btn_track_search);
	}
	
	private void setListenerEvent(){
		        
		mSettings.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent settingsIntent = new Intent(MouseControl.this,IpAdressList.class);
	        startActivity(settingsIntent);
		}
		});
		
		mRemoteControl.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// jump to remote control panel
				MouseControl.this.finish();
							
			}
		});
		
		mScreenFrame.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
						
				Intent SimulateTvIntent = new Intent(MouseControl.this,SimulateTvActivity.class);
                startActivity(SimulateTvIntent);
			}
		});
		
		
		mBack.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {		
		
				Helper.Vibrator.vibrate(MouseControl.this);
				if(TVClientActivity.mCtc != null)
				{
					byte[] buffer = {Protocol.key_back};
					TVClientActivity.mCtc.sendByteData(buffer);
				}	
			}
		});
		
		mMenu.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Helper.Vibrator.vibrate(MouseControl.this);
				if(TVClientActivity.mCtc != null)
				{
					byte[] buffer = {Protocol.key_menu};
					TVClientActivity.mCtc.sendByteData(buffer);
				}
			}
		});
		
		mSearchMovie.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {					
				
				Intent searchIntent = new Intent(MouseControl.this,SearchActivity.class);
		        startActivity(searchIntent);
			}
		});
	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		mTouchStartX = event.getX();
		mTouchStartY = event.getY();
		
		switch(event.getAction())
		{
		
			// A new touch resets both reference points and the start time, so deltas and click
			// checks never span two separate touches.
			case MotionEvent.ACTION_DOWN:{
				mCurrTime = System.currentTimeMillis();
				mPreTouchMoveStartX = mTouchStartX;
				mPreTouchMoveStartY = mTouchStartY;
				mPreTouchDownStartX = mTouchStartX;
				mPreTouchDownStartY = mTouchStartY;
				mPreTime = mCurrTime;
				break;
			}				
			case MotionEvent.ACTION_MOVE:{	
				mCurrTime = System.currentTimeMillis();
				
				byte[] cmd = {Protocol.mouse_mov_ack};
				// Each delta is truncated toward zero, e.g. 100.7 to 103.2 gives (int)2.5 = 2.
				// Because the reference then moves to the raw position, the dropped fraction is
				// lost rather than carried into the next delta.
				int dXint =(int)(mTouchStartX - mPreTouchMoveStartX);
				int dYint =(int)(mTouchStartY - mPreTouchMoveStartY);
				byte[] dX = TVClientActivity.int2bytes(dXint);
				byte[] dY = TVClientActivity.int2bytes(dYint);
				
				if(TVClientActivity.mCtc != null)
				{
					// Packet layout: the mouse_mov_ack byte, then the int2bytes form of dX, then
					// that of dY.
					TVClientActivity.mCtc.sendByteData(TVClientActivity.bytesLinkBytes(cmd, TVClientActivity.bytesLinkBytes(dX, dY)));
				}

				// The reference is updated even when nothing was sent, so a reconnect does not
				// produce a large jump.
				mPreTouchMoveStartX = mTouchStartX;
				mPreTouchMoveStartY = mTouchStartY;
				break;
			}				
			case MotionEvent.ACTION_UP:
			{						
				mCurrTime = System.currentTimeMillis();
				
				// detect mouse click
				if(((mCurrTime - mPreTime) < 600)&&(Math.abs(mTouchStartX - mPreTouchDownStartX) < 1.0f)&& (Math.abs(mTouchStartY - mPreTouchDownStartY) < 1.0f))
				{
					if(TVClientActivity.mCtc != null)
					{
						byte[] buffer = {Protocol.mouse_click};
						TVClientActivity.mCtc.sendByteData(buffer);
					}
				}
				break;
			}
		}
		// Consuming every event keeps the following MOVE and UP events coming to this method.
		return true;
	}

	

	@Override
	protected void onStop() {

		if(TVClientActivity.mCtc != null)
		{
			// onDestroy sends mouse_hide again, so finishing the activity hides the cursor twice.
			byte[] cmd = {Protocol.mouse_hide};
			TVClientActivity.mCtc.sendByteData(cmd);
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
				
		super.onStart();
		if(TVClientActivity.mCtc!=null)
		{
			byte[] cmd = {Protocol.mouse_show};
			TVClientActivity.mCtc.sendByteData(cmd);
		}
	}

	@Override
	protected void onDestroy() {

		if(TVClientActivity.mCtc != null)
		{
			byte[] cmd = {Protocol.mouse_hide};
			TVClientActivity.mCtc.sendByteData(cmd);
		}
		if(mSensorManager != null) mSensorManager.unregisterListener(mListener);
		super.onDestroy();
	}
	

	
	@Override
	protected void onPause() {
		super.onPause();
		if(mSensorManager != null) mSensorManager.unregisterListener(mListener);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		        
		Sensor sensor = null;
		// Nothing is registered on devices without an accelerometer.
		if(mSensorManager != null) sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if(sensor != null)mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	
	}

	/**
	 * Created with the activity instance, so it exists before onCreate and can be unregistered
	 * safely at any time.
	 */
	private SensorEventListener mListener = new SensorEventListener() {
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			
			if(TVClientActivity.mCtc != null)
			{					
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
			    				
				byte[] buffer = {Protocol.G_Sensor};
				// Twelve bytes hold x, y and z in that order as IEEE floats, big-endian because
				// that is ByteBuffer's default byte order.
				ByteBuffer bbuf = ByteBuffer.allocate(12);
				bbuf.putFloat(x);
				bbuf.putFloat(y);
				bbuf.putFloat(z);
				TVClientActivity.mCtc.sendByteData(TVClientActivity.bytesLinkBytes(buffer,bbuf.array()));
			}
			
		}
	};

	
	
}
