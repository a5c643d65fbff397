/*
 * Tests the search home. Hot words come from /hotsearchword.html into tablayout1, and a clicked
 * word starts SearchResultActivity and is saved to the history shown in tablayout2. HistoryRecord
 * stores that history. Both tables hold two buttons per row. When the server has no page, built-in
 * words are used instead, and fetched words are cached, so a second open on the same day makes no
 * new request.
 */
package com.yf.tvclient.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.yf.tvclient.FakeTv;
import com.yf.tvclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Opens the search home and waits for its hot words. */
	private static SearchActivity open() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		FakeTv.idleUntil(() -> ((TableLayout) search.findViewById(R.id.tablayout1)).getChildCount() > 0);
		return search;
	}

	/**
	 * Two buttons per row, so index 3 is row 1, column 1.
	 */
	private static Button button(SearchActivity search, int table, int index) {
		TableRow row = (TableRow) ((TableLayout) search.findViewById(table)).getChildAt(index / 2);
		return (Button) row.getChildAt(index % 2);
	}

	@Test
	public void hotWordsComeFromTheServerOnceADayAndSearchesGoToHistory() {
		server.page("/hotsearchword.html", "{\"word\":[\"甲\",\"乙\",\"丙\"]}");
		SearchActivity search = open();
		assertEquals("乙", button(search, R.id.tablayout1, 1).getText().toString());

		button(search, R.id.tablayout1, 1).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("乙", results.getStringExtra(SearchActivity.BUNDLE_MOVIENAME));
		assertEquals("乙", button(search, R.id.tablayout2, 0).getText().toString());

		// A second screen opened on the same day uses the cached words, and the server has still
		// seen only one request.
		SearchActivity again = open();
		assertEquals("丙", button(again, R.id.tablayout1, 2).getText().toString());
		assertEquals(1, server.requests.size());
	}

	@Test
	public void serverDownGivesTheBuiltInWords() {
		SearchActivity search = open();
		// With no page the server answers 404 and the first built-in word, 画皮, is shown; nothing
		// has been searched yet, so the no-history label is visible.
		assertEquals("画皮", button(search, R.id.tablayout1, 0).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_history).getVisibility());
	}

	@Test
	public void emptySearchKeepsTheHistoryWhichClearingEmpties() {
		SearchActivity search = open();
		button(search, R.id.tablayout1, 0).performClick();

		// Searching with an empty box shows a warning and leaves the history unchanged.
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.search_editnotext_Message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("画皮", button(search, R.id.tablayout2, 0).getText().toString());

		search.findViewById(R.id.search_delectHistory).performClick();
		// Confirming the clear dialog empties the table, shows the no-history label and leaves no
		// saved list at all: null, not an empty list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FakeTv.idle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_history).getVisibility());
		assertEquals(0, ((TableLayout) search.findViewById(R.id.tablayout2)).getChildCount());
		assertNull(HistoryRecord.getHistoryRecordList(search));
	}

	@Test
	public void historyKeepsTheTenNewestFirst() {
		Context context = RuntimeEnvironment.getApplication();
		// Eleven saves, t0 to t10, go over the limit of ten, so t0 is dropped. Saving t5 again
		// moves it to the front instead of adding a duplicate, giving t5, t10, t9, t8, t7, t6, t4,
		// t3, t2, t1.
		for (int i = 0; i <= 10; i++) {
			HistoryRecord.saveFile(context, "t" + i);
		}
		List<String> history = HistoryRecord.saveFile(context, "t5");
		assertEquals(10, history.size());
		assertEquals("t5", history.get(0));
		assertEquals("t10", history.get(1));
		assertEquals("t1", history.get(9));
		// saveFile returns the list it stored, and it equals what is read back.
		assertEquals(history, HistoryRecord.getHistoryRecordList(context));
	}

	@Test
	public void cachedWordsExpireAfterADay() {
		SearchActivity search = open();
		// Times use this pattern in local time: 23 hours ago is still fresh and 25 hours ago has
		// expired, so the cut-off lies between the two.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long hour = 3600 * 1000;
		assertFalse(search.isExpired(format.format(new Date(System.currentTimeMillis() - 23 * hour))));
		assertTrue(search.isExpired(format.format(new Date(System.currentTimeMillis() - 25 * hour))));
	}
}
