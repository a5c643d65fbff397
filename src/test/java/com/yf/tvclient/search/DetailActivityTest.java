/*
 * Tests the video detail screen against FakeServer pages built from a short description: an id, a
 * channel and, for each site, the episode names that make up that source's playlist. Opening the
 * screen with an id, and optionally a thumbnail address, loads the page in the background, so open
 * waits for either the title or an error dialog. A 电视 page shows episodes in pages of ten with a
 * tab for each page and rows of five, while a 综艺 page lists the names. Picking an episode and
 * confirming sends video_play to a connected FakeTv, and shows a toast when none is connected.
 */
package com.yf.tvclient.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yf.tvclient.FakeTv;
import com.yf.tvclient.Protocol;
import com.yf.tvclient.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** A detail page with one source per site, each with its episodes' names (null: no playlist). */
	private void detail(int mid, String channel, String[] sites, String[][] episodes) {
		// Each site becomes one resource entry. Its playlist is a JSON array stored as a string,
		// so its quotes are escaped once more; a null episode list leaves the playlist empty.
		List<String> resources = new ArrayList<String>();
		for (int s = 0; s < sites.length; s++) {
			List<String> playlist = new ArrayList<String>();
			for (int e = 0; episodes[s] != null && e < episodes[s].length; e++) {
				// Episode e gets the path mid/(e+1).mp4 relative to the site's baseurl; for mid 2
				// the second episode is 2/2.mp4.
				playlist.add("{\\\"url\\\":\\\"" + mid + "/" + (e + 1) + ".mp4\\\",\\\"name\\\":\\\"" + episodes[s][e] + "\\\"}");
			}
			resources.add("{\"definition\":\"高清\",\"recordtime\":\"2013-01-10\",\"vid\":" + mid + ",\"site\":\"" + sites[s]
					+ "\",\"baseurl\":\"http://play.example/" + sites[s] + "/\",\"playlist\":\""
					+ (episodes[s] == null ? "" : "[" + String.join(",", playlist) + "]") + "\"}");
		}
		// Pages are keyed by /detail/id_<mid>.html; an id with no page, such as 99, gets
		// FakeServer's 404.
		server.page("/detail/id_" + mid + ".html", "{\"parameter\":{\"mid\":" + mid + ",\"name\":\"剧" + mid
				+ "\",\"thumb\":\"\",\"actor\":\"甲\",\"director\":\"乙\",\"area\":\"大陆\",\"category\":\"武侠\",\"detail\":\"简介\""
				+ ",\"year\":\"2012\",\"score\":\"6.8\",\"channel\":\"" + channel + "\",\"sites\":[\"" + String.join("\",\"", sites)
				+ "\"],\"resource\":[" + String.join(",", resources) + "]}}");
	}

	/**
	 * Names from 第1集 up to 第count集, one per episode.
	 */
	private static String[] numbered(int count) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = "第" + (i + 1) + "集";
		}
		return names;
	}

	private static DetailActivity open(int mid, String thumb) {
		Intent intent = new Intent().putExtra("mid", mid);
		if (thumb != null) {
			intent.putExtra("thumb", thumb);
		}
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.txtVideoName);
		// Waiting for either the title or a dialog lets a failed load end the wait as well.
		FakeTv.idleUntil(() -> name.getText().length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
		return detail;
	}

	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ((TableRow) row).getChildCount(); i++) {
			// Every child of these rows must be a Button, or the cast fails.
			texts.add(((Button) ((TableRow) row).getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/**
	 * Presses the positive button of the newest dialog, then lets FakeTv idle so the work it posts
	 * can run.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FakeTv.idle();
	}

	@Test
	public void seriesShowsPagesOfEpisodesPerSiteAndPlaysOnTheTv() throws Exception {
		server.pages.put("/thumb.png", FakeServer.png(24, 32, 0x00FF00));
		detail(2, "电视", new String[] {"youku", "sohu"}, new String[][] {numbered(23), numbered(21)});
		try (FakeTv tv = new FakeTv()) {
			tv.launch();
			tv.connect();
			DetailActivity detail = open(2, server.url("/thumb.png"));
			assertEquals("剧2", ((TextView) detail.findViewById(R.id.txtVideoName)).getText().toString());
			assertEquals(6, ((TableLayout) detail.findViewById(R.id.tblDetail)).getChildCount());
			LinearLayout sources = (LinearLayout) detail.findViewById(R.id.layoutSource);
			assertEquals(2, sources.getChildCount());
			View tabs = detail.findViewById(R.id.rowNav);
			// 23 episodes in pages of ten give the tabs 1-10, 11-20 and 21-23; the first page
			// fills two rows of five.
			assertEquals(List.of("1-10", "11-20", "21-23"), texts(tabs));
			TableLayout index = (TableLayout) detail.findViewById(R.id.tblVideoIndex);
			assertEquals(List.of("第1集", "第2集", "第3集", "第4集", "第5集"), texts(index.getChildAt(0)));
			assertEquals(5, ((TableRow) index.getChildAt(1)).getChildCount());

			((TableRow) tabs).getChildAt(2).performClick();
			// The last tab holds 3 episodes, which fill part of row 0 and leave row 1 empty.
			assertEquals(List.of("第21集", "第22集", "第23集"), texts(index.getChildAt(0)));
			assertEquals(0, ((TableRow) index.getChildAt(1)).getChildCount());

			sources.getChildAt(1).performClick();
			// Switching to sohu's 21 episodes rebuilds the tabs; a last page with one episode is
			// labelled with its single number, 21.
			assertEquals(List.of("1-10", "11-20", "21"), texts(tabs));

			ImageView thumb = (ImageView) detail.findViewById(R.id.imgThumb);
			// The thumbnail comes from this server's own address and arrives in the background;
			// the test waits for its green pixel.
			FakeTv.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF00FF00);

			((TableRow) index.getChildAt(0)).getChildAt(1).performClick();
			confirm();
			byte[] play = tv.read(Protocol.video_play);
			assertEquals("{\"mid\":\"2\",\"name\":\"剧2\",\"source\":\"sohu\",\"url\":\"http://play.example/sohu/2/2.mp4\"}",
					new String(play, 1, play.length - 1));
		}
	}

	@Test
	public void switchingSourcesDropsTheOldTabsAndASourceWithoutEpisodesCannotBePlayed() {
		detail(4, "电视", new String[] {"youku", "sohu", "tudou"}, new String[][] {numbered(12), numbered(1), null});
		DetailActivity detail = open(4, null);
		LinearLayout sources = (LinearLayout) detail.findViewById(R.id.layoutSource);
		TableRow tabs = (TableRow) detail.findViewById(R.id.rowNav);
		assertEquals(List.of("1-10", "11-12"), texts(tabs));

		sources.getChildAt(1).performClick();
		// sohu has one episode and its tab row ends up empty: a single page gets no tabs, and
		// youku's two tabs are removed.
		assertEquals(0, tabs.getChildCount());

		// tudou has no playlist, so a dialog asks for the details to be fetched again and the grid
		// is hidden; pressing play then shows a new dialog with the same message.
		sources.getChildAt(2).performClick();
		String again = detail.getString(R.string.detail_getdetail_again);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again, shadowOf(error).getMessage().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.tblVideoIndex).getVisibility());
		detail.findViewById(R.id.btnPlay).performClick();
		assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(again, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void varietyListsEpisodeNamesAndAsksForTheTv() {
		detail(3, "综艺", new String[] {"youku"}, new String[][] {{"盲选第一期", "盲选第二期", "巅峰之夜"}});
		DetailActivity detail = open(3, null);
		ListView names = (ListView) detail.findViewById(R.id.listVideoIndex);
		assertEquals(View.VISIBLE, names.getVisibility());
		// A variety page lists every episode name in one ListView instead of tabs.
		assertEquals(3, names.getCount());
		assertEquals("盲选第二期", ((TextView) names.getAdapter().getView(1, null, names)
				.findViewById(R.id.txtTitle)).getText().toString());

		shadowOf(names).performItemClick(1);
		// The confirmation message starts with the episode name. With no FakeTv connected,
		// confirming shows the connect-TV toast instead of sending anything.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("盲选第二期"));
		confirm();
		assertEquals(detail.getString(R.string.detail_connect_TV), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownVideoShowsTheFailure() {
		// No page exists for 99, so the server answers 404 and the failure message is shown.
		DetailActivity detail = open(99, null);
		assertEquals(detail.getString(R.string.detail_getdetail_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
