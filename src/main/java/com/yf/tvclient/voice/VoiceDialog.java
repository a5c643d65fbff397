/*
 * Runs one speech-recognition session in a dialog, showing a status title, a spinner while speech
 * is processed, and buttons to finish or cancel. show() first checks that some activity handles
 * ACTION_RECOGNIZE_SPEECH, and only then starts listening and displays the dialog. The dialog is
 * its own RecognitionListener: end of speech starts the spinner loop, an error sets hasError so
 * the submit button becomes a retry, and results dismiss the dialog. The recognizer is created in
 * the constructor and destroyed in onStop.
 */
package com.yf.tvclient.voice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.tvclient.R;

import java.util.List;

public class VoiceDialog extends Dialog implements RecognitionListener,
		View.OnClickListener {

	private Context mContext;

	private SpeechRecognizer mRecognizer;

	private ImageView mImage;
	private TextView mTitle;
	private Button mSubmit;

	/**
	 * Set by onError and cleared by a retry in onClick. The spinner handler reads it to stop
	 * looping, and onClick reads it to choose between stopping and restarting.
	 */
	private boolean hasError = false;

	/**
	 * Twelve frames that mHandler shows in order, one every 100 ms.
	 */
	private int[] mLoadingRes = new int[] { R.drawable.spinner_114_0,
			R.drawable.spinner_114_1, R.drawable.spinner_114_2,
			R.drawable.spinner_114_3, R.drawable.spinner_114_4,
			R.drawable.spinner_114_5, R.drawable.spinner_114_6,
			R.drawable.spinner_114_7, R.drawable.spinner_114_8,
			R.drawable.spinner_114_9, R.drawable.spinner_114_10,
			R.drawable.spinner_114_11 };
	/**
	 * Index of the next frame to show. It is not reset on retry, so the animation resumes where it
	 * stopped.
	 */
	private int mIndex = 0;
	/**
	 * Spinner loop: each message swaps the frame and posts the next one 100 ms later. It keeps
	 * running until hasError is set, when it shows the error picture and stops posting, or until
	 * the dialog stops.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (hasError) {
				mImage.setImageResource(R.drawable.vs_wrong_pic);
			} else {
				// Wraps before indexing so the index stays within 0..11: after frame 11 mIndex is
				// 12 and is reset here to 0.
				if (mIndex >= mLoadingRes.length) {
					mIndex = 0;
				}

				mImage.setImageResource(mLoadingRes[mIndex]);
				mIndex++;

				// Reposting is what keeps the animation alive; onError or onStop ends it.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}

		}

	};

	public VoiceDialog(Context context) {
		super(context, R.style.VoiceDialog);
		mContext = context;

		mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voice_dialog);

		mImage = (ImageView) findViewById(R.id.img_logo);
		mTitle = (TextView) findViewById(R.id.txt_title);
		mSubmit = (Button) findViewById(R.id.btn_finish);
		mSubmit.setOnClickListener(this);
		Button mCancel = (Button) findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void show() {
		final PackageManager pm = mContext.getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// An empty list means no installed activity handles speech recognition, so super.show() is
		// never called and the dialog is not displayed.
		if (activities.size() == 0) {
			Utils.confirmInstall(mContext);
			dismiss();
		} else {
			startListening();
			super.show();
		}
	}

	private void startListening() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "sr.sr");

		// The listener is set again on every start, including a retry after an error.
		mRecognizer.setRecognitionListener(this);
		mRecognizer.startListening(intent);
	}

	/**
	 * Receives the recognized phrases just before dismissal. It does nothing here. It is called
	 * only when the bundle holds at least one phrase.
	 */
	public void onResults(List<String> data) {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_cancel) {
			// Cancel ends the session without delivering results, so the dialog is closed here
			// rather than by onResults(Bundle).
			mRecognizer.cancel();
			dismiss();
		} else {
			if (!hasError) {
				// Asks the recognizer to finish the current utterance; the results then arrive in
				// onResults(Bundle), which dismisses the dialog.
				mRecognizer.stopListening();
			} else {
				// Retry path: reuses the same recognizer, then restores the listening title,
				// button label and logo.
				startListening();
				mTitle.setText("请开始说话");
				mSubmit.setText("说完了");
				hasError = false;
				mImage.setImageResource(R.drawable.vs_dialog_logo);
			}
		}
	}

	/** The dialog is done with once dismissed: the spinner stops and the recognizer is released. */
	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending frame message keeps the handler from updating the views after the
		// dialog has stopped.
		mHandler.removeMessages(0);
		mRecognizer.destroy();
	}

	@Override
	public void onBeginningOfSpeech() {
		Log.v("event", "onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		Log.v("event", "onBufferReceived");
	}

	@Override
	public void onEndOfSpeech() {
		mTitle.setText("正在处理");
		// Starts the spinner loop, which reposts itself until hasError is set.
		mHandler.sendEmptyMessage(0);
		Log.v("event", "onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
		// Once hasError is set, the next spinner message shows the error picture and stops
		// reposting.
		hasError = true;
		mTitle.setText("识别出错了");
		mSubmit.setText("重说");

		// The generic error title stays for every code except these two, which replace it.
		if (error == SpeechRecognizer.ERROR_NO_MATCH)
			mTitle.setText("没识别到声音");
		if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
			mTitle.setText("没有听到声音");
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		Log.v("event", "onEvent");
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		Log.v("event", "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		Log.v("event", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {
		Log.v("event", "onResults");
		List<String> data = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// A missing key gives null and an empty list has no phrase; in both cases the callback is
		// skipped, but the dialog is still dismissed.
		if (data != null && data.size() > 0) {
			onResults(data);
		}
		dismiss();
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		Log.v("event", "onRmsChanged");
	}

}
