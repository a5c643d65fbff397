package com.yf.tvclient.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.yf.tvclient.FakeTv;
import com.yf.tvclient.R;
import com.yf.tvclient.search.FakeServer;
import com.yf.tvclient.search.SearchActivity;
import com.yf.tvclient.search.SearchResultActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("画皮")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("画皮", started.getStringExtra(SearchActivity.BUNDLE_MOVIENAME));
	}

	@Test
	public void recognitionErrorOffersToSpeakAgain() {
		pressVoice(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		TextView title = (TextView) dialog.findViewById(R.id.txt_title);
		assertEquals("没识别到声音", title.getText().toString());
		assertEquals("重说", ((TextView) dialog.findViewById(R.id.btn_finish)).getText().toString());

		dialog.findViewById(R.id.btn_finish).performClick();
		FakeTv.idle();
		assertEquals("请开始说话", title.getText().toString());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
	}

	@Test
	public void withoutRecogniserItIsDownloadedAfterAskingAboutWifi() throws Exception {
		byte[] apk = new byte[50 * 1024];
		server.pages.put("/mobile/VoiceSearch.apk", apk);
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		ShadowStatFs.registerStats(download, 1000, 1000, 1000);

		SearchActivity search = pressVoice(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// no Wi-Fi: the user is asked before the download goes on
		FakeTv.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WiFi"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent[] install = new Intent[1];
		FakeTv.idleUntil(() -> (install[0] = shadowOf(search).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.length, new File(install[0].getData().getPath()).length());
	}

	@Test
	public void fileSizesAreWrittenInTheirUnit() {
		assertEquals("0K", DownloadThread.FormatFileSize(0));
		assertEquals("512B", DownloadThread.FormatFileSize(512));
		assertEquals("1.50K", DownloadThread.FormatFileSize(1536));
		assertEquals("2M", DownloadThread.FormatFileSize(2 * 1048576));
		assertEquals("1.25G", DownloadThread.FormatFileSize(1342177280L));
	}
}
