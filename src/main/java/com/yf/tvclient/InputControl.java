package com.yf.tvclient;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text box for the TV's input method: it opens with the TV's text and selection, sends every
 * change to the TV, and sends enter and closes on the done key.
 */
public class InputControl extends Activity {

	/** The open text box, which TVClientActivity hides the keyboard of on input_method_hide. */
	static EditText mEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_control);

		mEditText = (EditText) findViewById(R.id.input_msg);
		// receiveText is null when the TV sent no text, and the box then opens empty.
		String text = Helper.InputControl.receiveText == null ? "" : Helper.InputControl.receiveText;
		mEditText.setText(text);
		// Both ends are clamped to the text's length, because setSelection throws past the end.
		mEditText.setSelection(Math.min(Helper.InputControl.selectionStart, text.length()),
				Math.min(Helper.InputControl.selectionEnd, text.length()));

		// The listener is added after setText, so the TV's own text is not sent back to it.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change sends the whole text, not the edit.
				send(Protocol.input_method_content, s.toString());
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action counts, not only done. The enter payload is the type byte
				// alone.
				send(Protocol.input_method_enter, "");
				finish();
				return true;
			}
		});
	}

	private void send(byte cmd, String text) {
		if (TVClientActivity.mCtc != null) {
			byte[] type = {cmd};
			TVClientActivity.mCtc.sendByteData(TVClientActivity.bytesLinkBytes(type, text.getBytes()));
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so TVClientActivity never reaches the box of a destroyed screen.
		mEditText = null;
		super.onDestroy();
	}
}
