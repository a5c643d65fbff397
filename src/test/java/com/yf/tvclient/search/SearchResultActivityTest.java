/*
 * Tests the search results screen. It requests /search.html with the keyword, a channel (empty for
 * all) and a page number, and shows each video's name above an actor and director line. It appends
 * the next page when the last row is selected while nextpage is true, reloads for a channel picked
 * in the classify bar, and opens a clicked video's detail. An empty list and a missing page each
 * show their own error text.
 */
package com.yf.tvclient.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.tvclient.FakeTv;
import com.yf.tvclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** A results page holding videos first..first+count-1. */
	private static String page(int first, int count, boolean next) {
		StringBuilder list = new StringBuilder();
		for (int mid = first; mid < first + count; mid++) {
			list.append(mid > first ? "," : "").append("{\"mid\":").append(mid).append(",\"name\":\"片").append(mid)
					.append("\",\"thumb\":\"http://img.example/").append(mid).append(".png\",\"definition\":\"高清\"")
					.append(",\"actor\":\"演员").append(mid).append("\",\"directors\":\"导演").append(mid).append("\"}");
		}
		return "{\"parameter\":{\"totle\":12,\"currentpage\":1,\"nextpage\":" + next
				+ ",\"lables\":\"电影\",\"list\":[" + list + "]}}";
	}

	private static SearchResultActivity open(String keyword) {
		Intent intent = new Intent().putExtra(SearchActivity.BUNDLE_MOVIENAME, keyword);
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	@Test
	public void resultsPageOnNarrowByChannelAndOpenTheirDetail() {
		// Pages are keyed by path and decoded query, so the keyword and channel appear unencoded
		// here.
		server.page("/search.html?keyword=林&channel=&page=1", page(1, 10, true));
		server.page("/search.html?keyword=林&channel=&page=2", page(11, 2, false));
		server.page("/search.html?keyword=林&channel=电影&page=1", page(7, 1, false));
		SearchResultActivity results = open("林");
		ListView list = (ListView) results.findViewById(R.id.result_listview);
		FakeTv.idleUntil(() -> list.getCount() == 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("片1", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("主演：演员1  导演：导演1", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

		// Selecting the tenth row reaches the end of page 1, whose nextpage is true, so page 2's
		// two videos are appended: 10 + 2 = 12.
		list.setSelection(9);
		FakeTv.idleUntil(() -> list.getCount() == 12);

		((LinearLayout) results.findViewById(R.id.classify)).getChildAt(1).performClick();
		FakeTv.idleUntil(() -> list.getCount() == 1);

		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the mid as an int, together with the video's thumbnail
		// address.
		assertEquals(7, detail.getIntExtra("mid", 0));
		assertEquals("http://img.example/7.png", detail.getStringExtra("thumb"));
	}

	@Test
	public void noMatchAndServerErrorAreShown() {
		server.page("/search.html?keyword=无&channel=&page=1", page(1, 0, false));
		TextView error = (TextView) open("无").findViewById(R.id.search_error);
		FakeTv.idleUntil(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(error.getContext().getString(R.string.search_noresult_Error), error.getText().toString());

		// No page exists for 坏, so the 404 shows the server-data error rather than the no-result
		// text.
		TextView failure = (TextView) open("坏").findViewById(R.id.search_error);
		FakeTv.idleUntil(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals(error.getContext().getString(R.string.search_getserverdata_Error), failure.getText().toString());
	}
}
