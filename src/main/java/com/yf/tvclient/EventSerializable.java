package com.yf.tvclient;

import android.view.MotionEvent;

import java.io.Serializable;

/**
 * MotionEvent is not Serializable, so serializing this object fails while mMEvent is non-null.
 */
public class EventSerializable implements Serializable
{
	public MotionEvent mMEvent = null;
	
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
