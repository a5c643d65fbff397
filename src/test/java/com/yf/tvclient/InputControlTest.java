/*
 * Runs the TV's input-method round trip over FakeTv. Each test launches and connects the app,
 * sends input_method_show with a payload, and builds the InputControl screen from the intent that
 * the main activity started. As the assertions show, the payload reads start,end,text, and typing
 * and the done key come back to the fake TV as framed payloads.
 */
package com.yf.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputControlTest {

	private FakeTv tv;
	private TVClientActivity activity;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
		activity = tv.launch();
		tv.connect();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	/** The TV opens its input method with the payload; returns the phone's text box. */
	private InputControl open(String payload) throws Exception {
		tv.send(TVClientActivity.bytesLinkBytes(new byte[] {Protocol.input_method_show}, payload.getBytes()));
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the intent it polled;
		// getNextStartedActivity consumes the intent, so it is kept as soon as it is non-null.
		FakeTv.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Robolectric does not launch started activities itself, so the screen is built from the
		// intent here.
		return Robolectric.buildActivity(InputControl.class, started[0]).setup().get();
	}

	@Test
	public void typingIsSentToTheTvAndEnterCloses() throws Exception {
		InputControl input = open("5,5,hello");
		EditText text = (EditText) input.findViewById(R.id.input_msg);
		assertEquals("hello", text.getText().toString());
		assertEquals(5, text.getSelectionStart());

		text.append(" world");
		// The payload is the command byte followed by the text bytes, so the text starts at offset
		// 1 and "hello world" takes 11 bytes.
		assertEquals("hello world", new String(tv.read(Protocol.input_method_content), 1, 11));
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Enter carries no text, so its payload is only the command byte.
		assertEquals(1, tv.read(Protocol.input_method_enter).length);
		assertTrue(input.isFinishing());
	}

	@Test
	public void payloadGivesSelectionAndWholeText() throws Exception {
		// Only the first two commas split the payload: "1,3,a,b" gives a selection from 1 to 3 and
		// the text "a,b".
		EditText text = (EditText) open("1,3,a,b").findViewById(R.id.input_msg);
		assertEquals("a,b", text.getText().toString());
		assertEquals(1, text.getSelectionStart());
		assertEquals(3, text.getSelectionEnd());

		// A payload with no commas, and one with a selection but no text, both open an empty box
		// instead of failing.
		assertEquals("", ((EditText) open("").findViewById(R.id.input_msg)).getText().toString());
		assertEquals("", ((EditText) open("0,0,").findViewById(R.id.input_msg)).getText().toString());
	}
}
