/*
 * Forwards the system's package deletion results to a Handler as UNINSTALL_COMPLETE messages, with
 * the outcome in arg1 and, for the two-argument callback, the package name in obj.
 */
package com.yf.tvclient.voice;

import android.content.pm.IPackageDeleteObserver;
import android.os.Handler;
import android.os.Message;

public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {  
    private Handler mHandler;
    
    public PackageDeleteObserver(Handler handler) {  
        mHandler = handler;  
    }  
  
    /**
     * Maps the boolean result onto Utils' success or failure code.
     */
    public void packageDeleted(boolean succeeded) {  
        Message msg = mHandler.obtainMessage(Utils.UNINSTALL_COMPLETE);  
        msg.arg1 = succeeded ? Utils.UNINSTALL_SUCCEEDED : Utils.UNINSTALL_FAILED;  
        mHandler.sendMessage(msg);  
    }
    
	@Override
	public void packageDeleted(String packageName, int returnCode) {
        Message msg = mHandler.obtainMessage(Utils.UNINSTALL_COMPLETE);  
        msg.arg1 = returnCode;  
        msg.obj = packageName;
        mHandler.sendMessage(msg);  
	}  
}
