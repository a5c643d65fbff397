/*
 * Receives the system's install callback, which may arrive on a binder thread, and posts
 * INSTALL_COMPLETE with the raw return code in arg1 to the given Handler; the package name is not
 * passed on.
 */
package com.yf.tvclient.voice;

import android.content.pm.IPackageInstallObserver;
import android.os.Handler;
import android.os.Message;

public class PackageInstallObserver extends IPackageInstallObserver.Stub {  
    private Handler mHandler;  
  
    public PackageInstallObserver(Handler handler) {  
        mHandler = handler;  
    }  
  
    public void packageInstalled(String packageName, int returnCode) {  

        Message msg = mHandler.obtainMessage(Utils.INSTALL_COMPLETE);  
        msg.arg1 = returnCode;  
        mHandler.sendMessage(msg);  
    }  
}
