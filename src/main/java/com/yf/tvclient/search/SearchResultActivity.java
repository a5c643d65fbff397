/*
 * Each search builds the URL, fetches it and parses the JSON on a new thread, then posts the
 * result to the UI thread, where showPage updates the lists behind the adapter. mItems and mRows
 * are kept parallel, so a row's position is also the index of its VideoItem. mPage, mHasNextPage
 * and mLoading gate the scroll listener: reaching the end loads page mPage + 1 only if the last
 * answer said there is more and no request is running. A channel button switches the channel and
 * starts again at page 1.
 */
package com.yf.tvclient.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.yf.tvclient.R;
import com.yf.tvclient.model.VideoInfo;
import com.yf.tvclient.model.VideoItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results for the keyword SearchActivity passes, a page at a time, narrowed by the channel
 * buttons; an item opens its DetailActivity.
 */
public class SearchResultActivity extends BaseActivity {

	/** Channel names as the server writes them; "" is every channel. */
	private static final String[] CHANNELS = {"", "电影", "电视", "综艺", "动漫", "纪录片"};
	/**
	 * Button labels, index for index with CHANNELS, so the two arrays must keep the same length
	 * and order.
	 */
	private static final int[] CHANNEL_TITLES = {R.string.search_all_channel, R.string.search_movie,
			R.string.search_drama, R.string.search_variety, R.string.search_cartoon,
			R.string.search_documentary};

	private String mKeyword;
	/**
	 * Starts as every channel; the button handlers change it before calling search(1).
	 */
	private String mChannel = "";
	/**
	 * The last page shown successfully; a failed load leaves it unchanged.
	 */
	private int mPage;
	private boolean mHasNextPage;
	/**
	 * True from the start of a request until showPage runs, so scrolling at the bottom starts at
	 * most one request at a time.
	 */
	private boolean mLoading;
	/**
	 * Parallel with mRows: entry i of each list describes row i of the list view.
	 */
	private final List<VideoItem> mItems = new ArrayList<VideoItem>();
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();

	private ListView mListView;
	private SimpleAdapter mAdapter;
	private TextView mError;
	private Loading mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		mKeyword = getIntent().getStringExtra(SearchActivity.BUNDLE_MOVIENAME);
		mError = (TextView) findViewById(R.id.search_error);
		mLoadingDialog = new Loading(this);

		LinearLayout classify = (LinearLayout) findViewById(R.id.classify);
		for (int i = 0; i < CHANNELS.length; i++) {
			// Each listener gets its own final copy of the channel from this loop pass.
			final String channel = CHANNELS[i];
			Button button = new Button(this);
			button.setText(CHANNEL_TITLES[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mChannel = channel;
					// The current results are cleared when page 1 arrives, not at the moment the
					// button is pressed.
					search(1);
				}
			});
			classify.addView(button);
		}

		mListView = (ListView) findViewById(R.id.result_listview);
		// Each row map has name for the first line and people (actors and directors) for the
		// second.
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
				new String[] {"name", "people"}, new int[] {android.R.id.text1, android.R.id.text2});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches mItems because showPage adds each item and its row
				// together.
				VideoItem item = mItems.get(position);
				Intent intent = new Intent(SearchResultActivity.this, DetailActivity.class);
				intent.putExtra("mid", item.getMid());
				intent.putExtra("thumb", item.getThumb());
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 20 rows and rows 12 to 19 visible, 12 + 8 >= 20, so page mPage + 1 loads if
				// there is a next page; an empty list never triggers a load.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& mHasNextPage && !mLoading) {
					search(mPage + 1);
				}
			}
		});

		// With no network no request is made, and checkNetwork has already shown its dialog.
		if (checkNetwork()) {
			search(1);
		}
	}

	/** Loads a page of results; page 1 replaces the list, later pages are added to it. */
	private void search(final int page) {
		mLoading = true;
		mLoadingDialog.show();
		// The channel is read on the UI thread before the thread starts, so a later button press
		// does not change a request that is already running.
		final String channel = mChannel;
		new Thread() {
			@Override
			public void run() {
				VideoInfo info = null;
				try {
					// Keyword and channel are URL-encoded as UTF-8 because the channel names are
					// not ASCII.
					String url = getString(R.string.domain) + "/search.html?keyword="
							+ URLEncoder.encode(mKeyword, "UTF-8") + "&channel="
							+ URLEncoder.encode(channel, "UTF-8") + "&page=" + page;
					info = new JsonTool().extraVideoInfo(Utility.getHtml(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final VideoInfo result = info;
				// showPage changes views and the lists behind the adapter, so it must run on the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPage(page, result);
					}
				});
			}
		}.start();
	}

	private void showPage(int page, VideoInfo info) {
		mLoading = false;
		mLoadingDialog.close();
		// The lists are cleared even when the load fails, so a failed page 1 shows the error over
		// an empty list.
		if (page == 1) {
			mItems.clear();
			mRows.clear();
		}
		if (info == null) {
			// Marking no next page after a failure keeps the scroll listener from retrying over
			// and over.
			mHasNextPage = false;
			showError(R.string.search_getserverdata_Error);
		} else {
			// mPage moves only on success, so the next scroll asks for the page after the last one
			// shown.
			mPage = page;
			mHasNextPage = info.isNextpage();
			for (VideoItem item : info.getList()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", item.getName());
				row.put("people", getString(R.string.search_actor) + item.getActor() + "  "
						+ getString(R.string.search_director) + item.getDirectors());
				mItems.add(item);
				mRows.add(row);
			}
			// The check covers every page loaded so far, so an empty later page keeps the earlier
			// results on screen.
			if (mItems.isEmpty()) {
				showError(R.string.search_noresult_Error);
			} else {
				mError.setVisibility(View.GONE);
			}
		}
		// Called in every case, so the list view also sees rows that were cleared.
		mAdapter.notifyDataSetChanged();
	}

	private void showError(int message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is closed here too, since a request may still be running when the
		// screen goes away.
		mLoadingDialog.close();
		super.onDestroy();
	}
}
