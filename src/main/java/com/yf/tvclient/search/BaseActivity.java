package com.yf.tvclient.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.yf.tvclient.R;

/**
 * Base of the search screens: the display's density and width, the network check and the error
 * dialog.
 */
public class BaseActivity extends Activity {

	/**
	 * Set in onCreate from the display metrics, and 0 until super.onCreate has run.
	 */
	protected int dpi;
	protected int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dpi = dm.densityDpi;
		screenWidth = dm.widthPixels;
	}

	/** True when a network is connected; otherwise tells the user and returns false. */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is up.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		new AlertDialog.Builder(this).setTitle(R.string.dialog_setnetwork)
				.setMessage(R.string.network_error)
				.setPositiveButton(android.R.string.ok, null).show();
		// Only informs the user. The caller decides what not to do, e.g. SearchResultActivity
		// skips the first search.
		return false;
	}

	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
