/*
 * Captures one touch event's attributes and sends them as a comma-separated text encoding through
 * Helper.EventObjSender. The constructor and copyMotionEventAttr fill the same twelve fields in
 * the same way, so one instance can be refilled for each new event instead of being rebuilt. The
 * touch position is stored as fractions of this device's display size rather than pixels.
 * sendByteStream serializes whatever the fields hold at the time it is called.
 */
package com.yf.tvclient;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

/*
 *
 * This class is for Motion Event as received by a View in applications.
 * Also contains related methods and tools.
 * 
 */

public class MotionEventByteStream {

	long downTime = 0;
	long eventTime = 0;
	int action = 0;
	int pointerCount = 0;
	float xScale = 0;
	float yScale = 0;
	float pressure = 0;
	float size = 0;
	int metaState = 0;
	float xPrecision = 0;
	float yPrecision = 0;
	int edgeFlags = 0;

	
	public MotionEventByteStream(Context context,MotionEvent event){		
		
		this.downTime = event.getDownTime();
		this.eventTime = event.getEventTime();
		this.action = event.getAction();
		this.pointerCount = event.getPointerCount();
		// Only the first pointer's position is kept; it becomes a fraction of the screen, e.g. x =
		// 540 on a 1080-pixel-wide display gives xScale 0.5.
		computeCoordinateScale(context,event.getX(), event.getY());
		this.pressure = event.getPressure();
		this.size = event.getSize();
		this.metaState = event.getMetaState();
		this.xPrecision = event.getXPrecision();
		this.yPrecision = event.getYPrecision();
		this.edgeFlags = event.getEdgeFlags();
	}
	
	/**
	 * Overwrites every field from the new event, so nothing from the previous event survives.
	 */
	public void copyMotionEventAttr(Context context,MotionEvent event){
		
		this.downTime = event.getDownTime();
		this.eventTime = event.getEventTime();
		this.action = event.getAction();
		this.pointerCount = event.getPointerCount();
		computeCoordinateScale(context,event.getX(), event.getY());
		this.pressure = event.getPressure();
		this.size = event.getSize();
		this.metaState = event.getMetaState();
		this.xPrecision = event.getXPrecision();
		this.yPrecision = event.getYPrecision();
		this.edgeFlags = event.getEdgeFlags();
	}
	
	
	/**
	 * Display metrics are fetched on every call, so the fractions follow the current display size.
	 */
	private void computeCoordinateScale(Context context,float x,float y){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		//note this scale is the client phone screen
		 this.xScale = x / (float) (dm.widthPixels);
		 this.yScale = y / (float) (dm.heightPixels);
	
	}

	public void sendByteStream(){
		byte[] allAttrInByte = allAttrToByteArray();
		Helper.EventObjSender.sendMotionEventObj(allAttrInByte);
	}
	
	/**
	 * The field order here is the wire format: twelve values, comma separated, with no trailing
	 * comma. Floats use Java's default text form, e.g. "0.5", and the bytes use the platform
	 * default charset.
	 */
	protected byte[] allAttrToByteArray(){
		
		StringBuilder buidler = new StringBuilder();
		
		buidler.append(downTime).append(",");
		buidler.append(eventTime).append(",");
		buidler.append(action).append(",");
		buidler.append(pointerCount).append(",");
		buidler.append(xScale).append(",");
		buidler.append(yScale).append(",");
		buidler.append(pressure).append(",");
		buidler.append(size).append(",");
		buidler.append(metaState).append(",");
		buidler.append(xPrecision).append(",");
		buidler.append(yPrecision).append(",");
		buidler.append(edgeFlags);
		
		return (buidler.toString()).getBytes();
	}
		
}
