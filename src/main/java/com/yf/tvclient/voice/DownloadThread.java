/*
 * Downloads one URL to a local file on a background thread, resuming from the file's current
 * length with an HTTP Range request and posting progress, success or failure to the caller's
 * Handler. Before each 4 KB read, the run loop checks free space, the network and Wi-Fi. Problems
 * go to an inner Handler that shows dialogs, and the Wi-Fi dialog's buttons decide whether the
 * paused loop goes on or stops. Pausing uses the volatile status field plus a wait/notifyAll on
 * mControl, so suspendEx, resumeEx and stopEx can be called from other threads. The static flags
 * are shared by every instance, and the constructor resets four of the five.
 */
package com.yf.tvclient.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadThread extends Thread {
	
	/**
	 * Folder used for the free-space check when the target file's parent folder does not exist
	 * yet.
	 */
	public static String SDCARDROOT = Environment.getExternalStorageDirectory() + "/";
	
	private Context mContext;
	private Handler mHandler;
	private String mUrl, mPath;
	/**
	 * Volatile because run reads it while dialog callbacks and other threads write it.
	 */
	private volatile int status;
	
	/**
	 * Values used as what in handler messages; WORKING, SUSPEND, RESTART and STOP also serve as
	 * values of status.
	 */
	public static int STORE_FAILED = 0, WIFI_FAILED = 1, DOWNLOAD_WORKING = 2, DOWNLOAD_SUSPEND = 3, DOWNLOAD_RESTART = 4, DOWNLOAD_STOP = 5, DOWNLOAD_SUCCESS = 6, DOWNLOAD_FAILED = 7, ONLINE_FAILED = 8;
	
	/**
	 * noWifiStop makes the loop pause without Wi-Fi and is cleared once the user agrees to
	 * continue; stopAll ends every instance's loop; the other three stop a dialog or notice from
	 * being shown again and again.
	 */
	private static volatile boolean noWifiStop = true, stopAll = false, noSpaceAlert = false, sendNoWifi = false, sendNoOnline = false;
	
	/**
	 * Monitor for the suspend wait in run, notified by resumeEx.
	 */
	private String mControl = "";
	
	/**
	 * Expected final length, set by getStream as bytes already on disk plus the response's content
	 * length.
	 */
	private long totalSize = 0;
	/**
	 * Bytes already in the file, which is also the offset where the next write goes.
	 */
	private long compeleteSize = 0;
	
	/**
	 * Holds the no-network dialog so run can close it once the stream is reopened.
	 */
	private AlertDialog mDialog;
	
	/**
	 * Clears the shared stop and dialog flags so a new download is not blocked by an earlier
	 * StopAll or an earlier dialog; noWifiStop keeps its value.
	 */
	public DownloadThread(Context context, Handler hander, String url, String path) {
		super();
		mContext = context;
		mHandler = hander;
		mUrl = url;
		mPath = path;
		status = DOWNLOAD_WORKING;
		noSpaceAlert = false;
		stopAll = false;
		sendNoOnline = false;
		sendNoWifi = false;
	}
	
	/**
	 * Only sets the flag; run blocks at its next check on mControl.
	 */
	public void suspendEx() {
		status = DOWNLOAD_SUSPEND;
	}
	
	/**
	 * Status is set before notifying so the woken loop sees WORKING; if nothing is waiting, the
	 * notify has no effect.
	 */
	public void resumeEx() {
		status = DOWNLOAD_WORKING;
		synchronized(mControl) {
			mControl.notifyAll();
		}
	}
	
	/**
	 * A suspended loop is woken first, then STOP ends the while condition; the loop exits at its
	 * next check, which may come after one more read.
	 */
	public void stopEx() {
		if (status == DOWNLOAD_SUSPEND) {
			resumeEx();
		}
		status = DOWNLOAD_STOP;
	}
	
	/**
	 * Affects every instance, since stopAll is static.
	 */
	public static void StopAll() {
		stopAll = true;
	}

	/**
	 * Created while the object is constructed, so it runs on that thread's looper and shows
	 * dialogs there, not on the download thread. Any code other than WIFI_FAILED or ONLINE_FAILED
	 * is taken as a space shortage, with obj holding the bytes still needed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == WIFI_FAILED) {
				noWifiWait();
			} else if (msg.what == ONLINE_FAILED) {
				noOnlineWait();
			} else {
				// run clears noSpaceAlert once enough space is seen, so a later shortage alerts
				// again.
				if (!noSpaceAlert) {
					noSpaceAlert = true;
					alert("SD卡空间只剩下" + FormatFileSize(getAvailableStore()) + "，下载需要" + FormatFileSize((Long) msg.obj));
					mHandler.obtainMessage(STORE_FAILED, msg.obj).sendToTarget();
				}
			}
		};
	};

	/**
	 * Zero until getStream has run.
	 */
	public long getTotalSize() {
		return totalSize;
	}
	
	public int getStatus() {
		return status;
	}

	/**
	 * Opens the file in rwd mode, so each write is stored synchronously, and appends from its
	 * current length. It then loops until stopped, until the stream ends or until the expected
	 * size is reached.
	 */
	@Override
	public void run() {
		
		RandomAccessFile raf = null;
		InputStream is = null;
		
		try {
			
			File file = new File(mPath);
			// Missing folders are made first, because RandomAccessFile does not create them.
			if (!file.getParentFile().exists()) {
				boolean ret = file.getParentFile().mkdirs();
				Log.v("t", ret + "");
			}
			
			raf = new RandomAccessFile(mPath, "rwd");
			
			// A partial file from before sets the resume offset; a file just created by the line
			// above has length 0.
			if (file.exists()) {
				compeleteSize = file.length();
				raf.seek(compeleteSize);
			}
			
			is = getStream(compeleteSize);
			// A non-positive total means nothing is expected, e.g. unknown content length (-1)
			// with nothing on disk, so run returns without a result of its own.
			if (totalSize <= 0) {
				return;
			}
			
			byte[] buffer = new byte[1024 * 4];

			while (status != DOWNLOAD_STOP && !stopAll) {
				// Bytes still to fetch: a total of 5,000,000 with 1,000,000 done leaves 4,000,000,
				// which must fit in free space.
				long filesize = totalSize - compeleteSize;

				if (filesize > getAvailableStore()) {
					// No read happens while space is short; the check repeats until space appears
					// or the download is stopped.
					handler.obtainMessage(STORE_FAILED, filesize).sendToTarget();
					continue;
				} else {
					noSpaceAlert = false;
				}
				
				// After a lost network, status becomes RESTART unless stopping, so the stream is
				// reopened from the current offset once the network is back.
				if (!getOnline()) {
					handler.sendEmptyMessage(ONLINE_FAILED);
					if (status != DOWNLOAD_STOP) {
						status = DOWNLOAD_RESTART;
					}
					continue;
				} else {
					sendNoOnline = false;
				}
				
				// Without Wi-Fi the download waits below until the user answers.
				if (noWifiStop && !checkWifi()) {
					// noWifiStop is static and cleared by the continue button, so later passes in
					// this or any other download skip this pause.
					suspendEx();
					handler.sendEmptyMessage(WIFI_FAILED);
				}

				// wait releases the monitor so resumeEx can enter it to notify; an interrupt just
				// ends the wait and the loop carries on.
				synchronized (mControl) {
					if (status == DOWNLOAD_SUSPEND) {
						try {
							mControl.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				// getStream may reset compeleteSize to 0 when the server ignores the range, so the
				// seek has to come after it.
				if (status == DOWNLOAD_RESTART) {
					is.close();
					is = getStream(compeleteSize);
					raf.seek(compeleteSize);
					
					status = DOWNLOAD_WORKING;
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				

				// A failed read is caught here so it does not end the download; the loop tries
				// again on the next pass.
				try {
					int len = is.read(buffer);
					// -1: the server closed the connection
					if (len == -1) {
						break;
					}
					// Writing stops once the expected total is reached, even if the server sends
					// more; the caller gets the running byte count as progress.
					if (compeleteSize < totalSize) {
						raf.write(buffer, 0, len);
						compeleteSize += len;
						mHandler.obtainMessage(DOWNLOAD_WORKING, compeleteSize).sendToTarget();
					} else {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// An incomplete file reports failure only when it was not stopped on purpose, so
			// cancelling sends no result.
			if (compeleteSize >= totalSize) {
				mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
			} else if (status != DOWNLOAD_STOP && !stopAll) {
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
			
			
		} catch (Exception e) {
			// Errors from opening the file or connecting end up here as DOWNLOAD_FAILED.
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens a GET from byte start and, as a side effect, sets totalSize and may reset
	 * compeleteSize. Resuming at 1,000 with a 206 reply of length 4,000 gives a total of 5,000; a
	 * 200 reply of length 5,000 resets the offset to 0 and also gives 5,000.
	 */
	private InputStream getStream(long start) throws Exception {
		InputStream is;
		
		URL url = new URL(mUrl);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setConnectTimeout(5 * 1000);
		http.setRequestMethod("GET");
		http.setRequestProperty("Accept-Language", "zh-CN");
		http.setRequestProperty("Charset", "UTF-8");
		http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		http.setRequestProperty("Connection", "Keep-Alive");
		// A fresh download sends no Range header and gets the whole file.
		if (start > 0) {
			http.setRequestProperty("Range", "bytes=" + start + "-");
		}
		http.connect();
		// A server that ignores the range sends the whole file again, so it is written from the start.
		if (start > 0 && http.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			compeleteSize = 0;
		}
		
		// getContentLength returns -1 when the length is unknown, which makes totalSize one less
		// than the bytes on disk, so the check below reports success.
		totalSize = compeleteSize + http.getContentLength();
		
		// Nothing is left to fetch, so success is posted before the stream is returned.
		if (compeleteSize >= totalSize) {
			mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
		}
		
		is = http.getInputStream();
		return is;
	}
	
	/**
	 * Shows the Wi-Fi dialog at most once per download, since only the constructor clears
	 * sendNoWifi.
	 */
	private void noWifiWait() {

		if (!sendNoWifi) {
			sendNoWifi = true;
			confirmNoWifi();
		}
	}
	
	/**
	 * While offline, run posts ONLINE_FAILED on every pass; sendNoOnline limits this to one caller
	 * notice and one dialog until run sees the network again and clears it.
	 */
	private void noOnlineWait() {
		if (!sendNoOnline) {
			sendNoOnline = true;
			mHandler.sendEmptyMessage(ONLINE_FAILED);
			confirmNoOnline();
		}
	}
	
	/**
	 * Kept in mDialog so run can dismiss it after reconnecting. The positive button casts mContext
	 * to Activity to open a settings screen; cancel does nothing, so run keeps checking.
	 */
	private void confirmNoOnline() {
		mDialog = confirm(
				mContext,
				"网络连接失败，现在就进行网络设置？",
				"确定", "取消",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Activity activity = (Activity)mContext;
						Intent intent = new Intent();
						intent.setClassName("tv.wobo.setting", "tv.wobo.setting.wifi.WiFiActivity");
						activity.startActivity(intent);
						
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
	 * 检查网络
	 */
	private boolean getOnline() {
		return getOnline(mContext);
	}
	
	/**
	 * Only the active network is looked at; true when it exists and reports itself available.
	 */
	public static boolean getOnline(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 检查WIFI
	 */
	private boolean checkWifi() {
		return checkWifi(mContext);
	}
	
	/**
	 * Scans every network, not only the active one, and returns true if any connected one is
	 * Wi-Fi.
	 */
	public static boolean checkWifi(Context context) {
		boolean isWifiConnect = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		for (int i = 0; i < networkInfos.length; i++) {
			if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
				if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
					isWifiConnect = true;
				}
			}
		}

		return isWifiConnect;
	}

	private void alert(String msg) {
		alert(mContext, msg);
	}
	
	public static void alert(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", null).show();
	}

	/**
	 * Both buttons must call resumeEx, or run stays blocked in its wait. Cancel sets stopAll first
	 * so the woken loop exits instead of reading.
	 */
	private void confirmNoWifi() {
		confirm(
				mContext,
				"未检测到WiFi连接，继续下载可能产生运营商流量费用。",
				"继续下载", "取消下载",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noWifiStop = false;
						resumeEx();
					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StopAll();
						resumeEx();
					}
				},
				null);
	}

	/**
	 * Returns the shown dialog so the caller can dismiss it later.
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
	 * Measures the target folder when it exists, otherwise the external storage root.
	 */
	private long getAvailableStore() {
		String path = new File(mPath).getParent();
		
		if (new File(path).exists()) {
			return getAvailableStore(path);
		} else {
			return getAvailableStore(SDCARDROOT);
		}
	}
	
	/**
	 * Block count and size are widened to long before multiplying: 2,000,000 blocks of 4,096 bytes
	 * is 8,192,000,000, beyond the int range.
	 */
	public static long getAvailableStore(String filePath) {

		StatFs statFs = new StatFs(filePath);

		long blocSize = statFs.getBlockSize();

		long availaBlock = statFs.getAvailableBlocks();

		long availableSpare = availaBlock * blocSize;

		return availableSpare;
	}

	/**
	 * 转换文件大小
	 */
	public static String FormatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString;
		if (fileS == 0) {
			fileSizeString = "0K";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString.replace(".00B", "B").replace(".00K", "K").replace(".00M", "M").replace(".00G", "G");
	}
	
}
