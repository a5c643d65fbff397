/*
 * Opens the voice dialog and runs the flow that installs the app it needs. confirmInstall asks the
 * user, then installApk downloads the APK with DownloadThread under a progress dialog. The static
 * handler updates that dialog and, on success, hands the file to the system installer. installApp
 * instead calls PackageManager's installPackage through reflection and reports to the caller's
 * Handler through PackageInstallObserver. Dialog, thread and path are static, so one install flow
 * is tracked at a time.
 */
package com.yf.tvclient.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yf.tvclient.R;

import java.io.File;
import java.util.List;

public class Utils {

	public static final int INSTALL_COMPLETE = 1000;
	public static final int INSTALL_SUCCEEDED = 1001;
	public static final int INSTALL_FAILED = 1002;
	
	/**
	 * UNINSTALL_SUCCEEDED and UNINSTALL_FAILED travel in arg1 from the one-argument delete
	 * callback.
	 */
	public static final int UNINSTALL_COMPLETE = 1003;
	public static final int UNINSTALL_SUCCEEDED = 1004;
	public static final int UNINSTALL_FAILED = 1005;
	
	/**
	 * Set by installApk and read by the handler and the cancel button.
	 */
	private static AlertDialog mDialog;
	private static DownloadThread mThread;
	
	private static String mUrl = "http://downloads.example/mobile/VoiceSearch.apk";
	/** Set by installApk, in the app's own folder. */
	private static String mPath;

	/**
	 * Runs on the looper of the thread that first loads Utils, and expects installApk to have set
	 * mDialog, mThread and mPath.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			SeekBar sb = (SeekBar)mDialog.findViewById(R.id.seekBar1);
			TextView resultView = (TextView)mDialog.findViewById(R.id.txt_result);
			
			if (msg.what == DownloadThread.DOWNLOAD_WORKING) {
				// Bytes written over total, scaled to the bar's maximum: with max 100, 2,500,000
				// of 5,000,000 gives 50.
				double progress = (double)(Long)msg.obj / (double)mThread.getTotalSize();
				int result = (int)(sb.getMax() * progress);
				sb.setProgress(result);
				resultView.setText("进度:" + result + "%");
			} else if (msg.what == DownloadThread.DOWNLOAD_SUCCESS){
				File apkfile = new File(mPath);  
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
				mDialog.getContext().startActivity(intent);
				mDialog.dismiss();
			} else if (msg.what == DownloadThread.DOWNLOAD_FAILED) {
				resultView.setText("下载失败");
			} else if (msg.what == INSTALL_COMPLETE){
				// Fills the bar, hides the dialog and deletes the downloaded APK.
				sb.setProgress(sb.getMax());
				mDialog.hide();
			
				new File(mPath).delete();
			}
		};
	};

	/**
	 * Results are only logged, and the log reads the first entry, so at least one result is
	 * expected.
	 */
	public static void showVoiceDialog(Context context) {
		VoiceDialog dialog = new VoiceDialog(context) {

			@Override
			public void onResults(List<String> result) {
				Log.v("result", result.size() + "," + result.get(0));
			}
		};

		dialog.show();
	}

	/**
	 * The path and dialog must be set before the thread starts, because the handler that receives
	 * the thread's messages reads them.
	 */
	public static void installApk(Context context) {

		// the app's own folder, which other apps cannot write to
		mPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/VoiceSearch.apk";
		// Removing an earlier copy makes DownloadThread start from byte 0 instead of resuming.
		new File(mPath).delete();

		mDialog = createInstallDialog(context);

		mThread = new DownloadThread(context, mHandler, mUrl, mPath);

		mThread.start();
	}
	
	/**
	 * Uses a fixed default package name.
	 */
	public static void installApp(Context context, Handler handler, String filePath) {
		installApp(context, handler, "com.google.android.voicesearch", filePath);
	}
	
	public static void installApp(Context context, Handler handler, String packageName, String filePath) {

        File apkFile = new File(filePath);
        Uri uri = Uri.fromFile(apkFile); 
        
        int installFlags = 0;
        PackageManager pm = context.getPackageManager();
        try {
            // If PackageManager knows the package, even as uninstalled, REPLACE_EXISTING is added;
            // a NameNotFoundException leaves the flags at 0.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        PackageInstallObserver obs = new PackageInstallObserver(handler);
        try {
            // Looked up by its (Uri, observer, int, String) signature. Any failure, including the
            // method being absent, is printed and no result reaches the handler.
            pm.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class)
                    .invoke(pm, uri, obs, installFlags, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only the positive button starts installApk; the context must be able to show dialogs.
	 */
	public static void confirmInstall(final Context context) {
		confirm(
				context,
				"必须安装Google语音搜索才能使用此功能！",
				"立即安装", "暂不安装",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installApk(context);
					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				null);
	}

	/**
	 * Builds and shows a two-button dialog with the given texts and listeners, and returns it.
	 */
	public static AlertDialog confirm(Context context, String msg,
			String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, 
			View contentView) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(msg)
				.setView(contentView)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Non-cancelable, so Back cannot close it, and its only button stops the download. The
	 * voice_install layout supplies the seekBar1 and txt_result views the handler looks up; it is
	 * set after create and before show.
	 */
	private static AlertDialog createInstallDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int which) {
						mThread.stopEx();
					}
				}).create();

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.voice_install, null);
		dialog.setView(view);

		dialog.show();

		return dialog;
	}

}
