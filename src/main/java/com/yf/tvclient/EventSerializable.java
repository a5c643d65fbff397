package com.yf.tvclient;

import android.view.MotionEvent;

import java.io.Serializable;

/**
 * MotionEvent is not Serializable, so mMEvent is transient and is not written.
 */
public class EventSerializable implements Serializable
{
	public transient MotionEvent mMEvent = null;
	
	public EventSerializable(MotionEvent MEvent)
	{
		mMEvent = MEvent;
	}
	
	public void setMotionEvent(MotionEvent MEvent)
	{
		mMEvent = MEvent;
	}
	
	public MotionEvent getMotionEvent()
	{
		return mMEvent;
	}
}
