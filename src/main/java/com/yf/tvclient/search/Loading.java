/*
 * A progress dialog with a default message that swallows the back key and dismisses itself after
 * about 30 seconds unless closed sooner. Each show starts a watcher thread that polls every 200
 * ms, and close sets the flag that ends the watcher's loop.
 */
package com.yf.tvclient.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.yf.tvclient.R;

/** 
 * 数据加载圈 Loading 
 */  
public class Loading extends ProgressDialog
{
	private final String defaultMessage = "加载数据中......";
	
	private final int TIMEOUT = 30;							//设置超时时间
	private boolean isClose = false;						//是否关闭该窗口
	/**
	 * The watcher calls dismiss from its background thread, either on timeout or after close has
	 * set isClose.
	 */
	private Runnable runnable = new Runnable()				//启动线程，处理超时
    {
		public void run()
		{
			float currentTime = 0f;							//时间检测点
			while (currentTime < TIMEOUT && !isClose)
			{
				try
				{
					Thread.sleep(200);						//设置检测周期：0.2秒
					// About 150 steps of 0.2 reach TIMEOUT. An interrupted sleep loops again
					// without adding to the count.
					currentTime += 0.2f;					//加上检测周期
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			dismiss();										//终止窗口
		}
    }; 
    
    public Loading(Context context)														//创建构造方法
	{
		super(context, R.style.loadingDialog);
		setMessage(defaultMessage);
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

    @Override
	public void show()										//覆盖该方法启动超时提示
	{
		super.show();
		// The flag is reset on every show, so a dialog that was closed earlier can time out again
		// when reshown.
		isClose = false;									
		new Thread(runnable).start();						
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Consuming the back key stops the user from cancelling the dialog.
    	if (keyCode == KeyEvent.KEYCODE_BACK) return true;
    	else return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 退出加载提示
     */
    public void close()
    {
		try
		{
	    	isClose = true;
	    	dismiss();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
  //外部获取加载状态
    public boolean isLoadingShowing(){
    	return isShowing();
    }

}
