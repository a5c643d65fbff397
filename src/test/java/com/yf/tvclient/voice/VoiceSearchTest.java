/*
 * Tests voice search from the search home. With a recogniser installed, the voice button opens a
 * listening dialog backed by a SpeechRecognizer whose callbacks the test fires: words start a
 * search, no words close the dialog, and an error offers to speak again. Without a recogniser, a
 * confirm dialog starts DownloadThread fetching the package from FakeServer. It asks first when
 * there is no Wi-Fi, then hands the saved file to the installer. A missing or cut-short package
 * shows a failure text instead. Free space comes from ShadowStatFs on the app's downloads folder.
 */
package com.yf.tvclient.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.tvclient.FakeTv;
import com.yf.tvclient.R;
import com.yf.tvclient.search.FakeServer;
import com.yf.tvclient.search.SearchActivity;
import com.yf.tvclient.search.SearchResultActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Opens the search home and presses the voice button, with or without a recogniser installed. */
	private SearchActivity pressVoice(boolean recogniser) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		if (recogniser) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example.recogniser";
			info.activityInfo.name = "Recogniser";
			shadowOf(search.getPackageManager()).addResolveInfoForIntent(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
		}
		search.findViewById(R.id.search_voice).performClick();
		FakeTv.idle();
		return search;
	}

	@Test
	public void spokenWordsAreSearched() {
		SearchActivity search = pressVoice(true);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		ImageView spinner = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_logo);
		shadowOf(recognizer).triggerOnEndOfSpeech();
		Bundle results = new Bundle();
		// The recognised phrase becomes the keyword of the results screen.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("画皮")));
		shadowOf(recognizer).triggerOnResults(results);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("画皮", started.getStringExtra(SearchActivity.BUNDLE_MOVIENAME));

		// the dismissed dialog lets go of the recogniser, and its spinner stops
		assertTrue(shadowOf(recognizer).isDestroyed());
		// The spinner's drawable resource is noted and checked again after 500 ms of looper time;
		// an unchanged frame shows the animation has stopped.
		int frame = shadowOf(spinner.getDrawable()).getCreatedFromResId();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(frame, shadowOf(spinner.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noRecognisedWordsSearchNothing() {
		SearchActivity search = pressVoice(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A results bundle with no RESULTS_RECOGNITION list starts nothing and dismisses the
		// dialog.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(new Bundle());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void recognitionErrorOffersToSpeakAgain() {
		pressVoice(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// ERROR_NO_MATCH changes the title to the no-sound text and the finish button to
		// speak-again.
		shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		TextView title = (TextView) dialog.findViewById(R.id.txt_title);
		assertEquals("没识别到声音", title.getText().toString());
		assertEquals("重说", ((TextView) dialog.findViewById(R.id.btn_finish)).getText().toString());

		// Pressing it brings back the listening prompt and starts the same recogniser with a new
		// recognise intent.
		dialog.findViewById(R.id.btn_finish).performClick();
		FakeTv.idle();
		assertEquals("请开始说话", title.getText().toString());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
	}

	@Test
	public void withoutRecogniserItIsDownloadedAfterAskingAboutWifi() throws Exception {
		// 50 KB of zeros is served as the package; the saved file must have exactly this length.
		byte[] apk = new byte[50 * 1024];
		server.pages.put("/mobile/VoiceSearch.apk", apk);
		File download = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		// Registering 1000 blocks, all free, for the downloads folder makes StatFs report room
		// there.
		ShadowStatFs.registerStats(download, 1000, 1000, 1000);

		SearchActivity search = pressVoice(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// no Wi-Fi: the user is asked, and the download waits for the answer
		FakeTv.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WiFi"));
		// The download thread waits for the answer; the test finds it among all live threads in
		// WAITING state before it answers yes.
		FakeTv.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof DownloadThread && t.getState() == Thread.State.WAITING));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent[] install = new Intent[1];
		// Polls until an activity is started; the one-slot array lets the lambda keep the intent
		// it found.
		FakeTv.idleUntil(() -> (install[0] = shadowOf(search).getNextStartedActivity()) != null);
		// The installer intent has the package MIME type and points at the saved file in the
		// downloads folder.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.length, new File(install[0].getData().getPath()).length());
		assertEquals(download, new File(install[0].getData().getPath()).getParentFile());
	}

	@Test
	public void aDownloadThatBreaksOffSaysSo() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected, so no Wi-Fi question comes between the confirm and the
		// download.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		File download = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		ShadowStatFs.registerStats(download, 1000, 1000, 1000);

		// first no package on the server, then one whose answer ends early
		for (int announced : new int[] {0, 50 * 1024}) {
			if (announced > 0) {
				server.pages.put("/mobile/VoiceSearch.apk", new byte[10 * 1024]);
				server.announced.put("/mobile/VoiceSearch.apk", announced);
			}
			SearchActivity search = pressVoice(false);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			FakeTv.idle();
			TextView result = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_result);
			FakeTv.idleUntil(() -> result.getText().toString().equals("下载失败"));
			assertNull(shadowOf(search).getNextStartedActivity());
		}
	}

	@Test
	public void fileSizesAreWrittenInTheirUnit() {
		// Sizes below 1024 are shown in B, except 0, which shows as 0K. Whole values drop the
		// decimals and others keep two: 1536 gives 1.50K and 1342177280 gives 1.25G.
		assertEquals("0K", DownloadThread.FormatFileSize(0));
		assertEquals("512B", DownloadThread.FormatFileSize(512));
		assertEquals("1.50K", DownloadThread.FormatFileSize(1536));
		assertEquals("2M", DownloadThread.FormatFileSize(2 * 1048576));
		assertEquals("1.25G", DownloadThread.FormatFileSize(1342177280L));
	}
}
