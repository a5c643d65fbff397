package com.yf.tvclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start, not a test (its name keeps it out of the test run; the README runs it):
 * launches TVClientActivity through its launcher intent on a phone with Wi-Fi connected, runs it
 * for run.seconds (default 120) and prints its status line as it changes, each dialog it shows
 * and each screen it opens. run.clicks names buttons of the main screen (e.g. btn_ok,btn_VolAdd) to press once
 * the TV box has accepted the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is shown as connected and active, so the app's network checks pass.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(network).setActiveNetworkInfo(wifi);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<TVClientActivity> controller = Robolectric.buildActivity(TVClientActivity.class, launch).setup();
		TVClientActivity activity = controller.get();
		TextView status = (TextView) activity.findViewById(R.id.txt_is_connect);
		String validating = activity.getString(R.string.version_validating);
		String last = null;
		AlertDialog shown = null;
		// From the run.seconds system property, e.g. -Drun.seconds=30 runs for 30 s.
		long end = System.currentTimeMillis() + Long.getLong("run.seconds", 120) * 1000;
		while (System.currentTimeMillis() < end) {
			// The sleep lets the app's own threads work. The looper call then runs what they
			// posted to the main thread.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			String now = status.getText().toString();
			if (!now.equals(last)) {
				System.out.println("status: \"" + now + "\"");
				// The status going from version_validating to empty means the box accepted the
				// phone. FakeTv.connect waits for the same change.
				if (validating.equals(last) && now.isEmpty()) {
					// A comma-separated list of view id names. Empty names, e.g. from a trailing
					// comma, are skipped.
					for (String name : System.getProperty("run.clicks", "").split(",")) {
						if (!name.isEmpty()) {
							System.out.println("press " + name);
							activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
						}
					}
				}
				last = now;
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Each new dialog is printed once. shown keeps the latest dialog seen.
			if (dialog != shown && dialog != null) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			}
			shown = dialog;
			// getNextStartedActivity takes the intent off the queue, so each screen is printed
			// once.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				System.out.println("opens: " + (started.getComponent() != null
						? started.getComponent().getShortClassName() : started.toString()));
			}
		}
		controller.pause().stop().destroy();
	}
}
