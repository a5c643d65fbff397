/*
 * Shows the detail page for one video fetched by id, and lets the user send a chosen episode URL
 * to a connected TV. onCreate starts the getDetail runnable on a worker thread, which parses the
 * server reply into videoDetail and posts a message code to MessageHandle. On success the handler
 * builds the info table, source buttons, play button and episode navigation on the UI thread.
 * Source, page-tab and episode clicks update shared selection state (currentSelectSource, mSource,
 * lastClickImg, lastClickBtn, listStart) and rebuild the index views. Every play path goes through
 * showQuestionDialog, whose OK button calls playVideo to send a protocol byte plus a JSON body
 * through TVClientActivity.mCtc.
 */
package com.yf.tvclient.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.tvclient.Protocol;
import com.yf.tvclient.R;
import com.yf.tvclient.TVClientActivity;
import com.yf.tvclient.model.VideoDetail;
import com.yf.tvclient.model.VideoResource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private Loading loading;
	private VideoDetail videoDetail;
	private Handler mHandle;
	private int mid;
	private String mSource;
	/**
	 * Message codes sent from getDetail to MessageHandle: UPDATE_VIDEO_DETAIL builds the page, and
	 * the other two show an error dialog.
	 */
	private final int UPDATE_VIDEO_DETAIL = 1;
	private final int LOAD_DETAIL_FAILED = -1;
	private final int NO_RESOURCE = 2;
	/**
	 * Episodes per navigation tab; createIndex lays a page out as buttons, five per row.
	 */
	private final int PAGESIZE = 10;

	/**
	 * Page tab currently highlighted; its background is reset to transparent when another tab is
	 * clicked.
	 */
	private Button lastClickBtn;
	/**
	 * Source image currently highlighted; the first source button starts selected.
	 */
	private ImageViewBorder lastClickImg;
	/**
	 * Index into videoDetail.getResource() read by play, nav and index clicks; SourceButtonClick
	 * sets it from the clicked button's tag.
	 */
	private int currentSelectSource = 0;
	/** Playlist index of the first row in the 综艺 list. */
	private int listStart = 0;

	/**
	 * Press types passed to showQuestionDialog to pick the prompt text: play button, table index
	 * button or list row.
	 */
	private final static int playBt_Type = 1;
	private final static int rowBt_Type = 2;
	private static final int listView_Type = 3;

	/**
	 * Labelled info lines keyed by field, filled by initDetail and read by setDetail.
	 */
	private HashMap<String, String> mapDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		// When checkNetwork returns false, none of the loading below runs.
		if (checkNetwork()) {
			setThumb();
			// Created on the UI thread, so messages sent from the worker thread are handled on it.
			mHandle = new MessageHandle();
			loading = new Loading(this);
			loading.show();

			// The fetch runs off the UI thread, and its result comes back through mHandle.
			new Thread(getDetail).start();
		}
	}

	private void setThumb() {
		ImageView image = (ImageView) findViewById(R.id.imgThumb);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("thumb")) {
			String thumb = bundle.getString("thumb");
			// dpi is passed so DownloadImageTask can scale the bitmap for the screen density.
			new DownloadImageTask(image, dpi).execute(thumb);
		} else {
			image.setImageResource(R.drawable.defaulticon);
		}
	}

	/**
	 * HashMap keeps no order, so setDetail may show these rows in any order; a null videoDetail
	 * leaves the map empty and the table blank.
	 */
	private void initDetail() {
		mapDetail = new HashMap<String, String>();
		if (videoDetail != null) {
			mapDetail.put("director",
					"导演：" + format(videoDetail.getDirector(), false));
			mapDetail.put("actor", "主演：" + format(videoDetail.getActor(), false));
			mapDetail.put("area", "地区：" + format(videoDetail.getArea(), false));
			mapDetail.put("category", "类型："
					+ format(videoDetail.getCategory(), false));
			mapDetail.put("year", "上映：" + format(videoDetail.getYear(), true));
			mapDetail.put("score", "评分：" + format(videoDetail.getScore(), true));
		}
	}

	/**
	 * Replaces null with a fallback: "暂无" for year and score, an empty string for the text fields;
	 * non-null values pass through unchanged.
	 */
	private String format(String value, boolean isInt) {
		String ret = value;
		if (isInt) {
			if (value == null)
				ret = "暂无";
		} else {
			if (value == null)
				ret = "";
		}
		return ret;
	}

	/**
	 * One image button per site; the first site is stored in mSource, the source name sent with
	 * play requests. With no sites the row stays empty and mSource keeps its previous value.
	 */
	private void loadVideoSource() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSource);
		layout.removeAllViews();
		if (videoDetail.getSites() != null && videoDetail.getSites().size() > 0) {
			for (int i = 0; i < videoDetail.getSites().size(); i++) {
				String site = videoDetail.getSites().get(i);
				if (i == 0) {
					mSource = site;
				}
				ImageViewBorder btn = createSourceButton(site, i);
				layout.addView(btn);
			}
		}
	}

	/**
	 * SourceButtonClick reads the tag i back as the resource index; button 0 starts highlighted
	 * and becomes lastClickImg.
	 */
	private ImageViewBorder createSourceButton(String site, int i) {
		ImageViewBorder btn = new ImageViewBorder(DetailActivity.this);
		btn.setImage(getResourceId(site));

		if (i == 0) {
			btn.setBackgroundDrawable(btn.mSelectDrawable);
			lastClickImg = btn;
		} else {
			btn.setBackgroundDrawable(btn.mDefaultDrawable);
		}
		btn.setFocusable(true);
		btn.setTag(i);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.rightMargin = 10;
		btn.setLayoutParams(param);
		btn.setOnClickListener(new SourceButtonClick());
		return btn;
	}

	/**
	 * A null site falls back to the site of the selected resource, and Utility maps the name to an
	 * image id.
	 */
	private int getResourceId(String site) {
		if (site == null) {
			site = videoDetail.getResource().get(currentSelectSource).getSite();
		}

		return Utility.getResourceId(getApplicationContext(), site);
	}

	private void setDetail() {
		TextView txtVideoName = (TextView) findViewById(R.id.txtVideoName);

		txtVideoName.setText(videoDetail.getName());

		TableLayout tblLayout = (TableLayout) findViewById(R.id.tblDetail);
		// Cleared first so that a repeated update does not stack duplicate rows.
		tblLayout.removeAllViews();
		Iterator<String> iter = mapDetail.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String text = mapDetail.get(key);
			TableRow row = new TableRow(this);
			TextView textView = createTextView(text);
			// the height comes from getRowHeight in pixels
			row.addView(textView, TableRow.LayoutParams.MATCH_PARENT, getRowHeight());
			tblLayout.addView(row);
		}

		Button btnPlay = (Button) findViewById(R.id.btnPlay);
		// The play button always offers the first playlist entry of the selected source, prefixed
		// with that source's base URL.
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				VideoResource resource = videoDetail.getResource().get(
						currentSelectSource);
				// A missing or empty playlist shows the retry error instead of the play prompt.
				if (resource.getPlaylist() == null || resource.getPlaylist().isEmpty()) {
					showErrorDialog(getResources().getString(
							R.string.detail_getdetail_again));
					return;
				}
				String url = resource.getPlaylist().get(0);
				url = resource.getBaseurl() + url;
				showQuestionDialog(url, playBt_Type, 0);
			}
		});

		TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtDesc.setText("\t" + videoDetail.getDetail());
	}

	private TextView createTextView(String value) {
		TextView textView = new TextView(this);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setText(value);
		textView.setSingleLine();
		return textView;
	}

	/**
	 * Splits the playlist into pages of PAGESIZE items. For example, 23 items give navCount 3 with
	 * tabs "1-10", "11-20" and "21-23"; 21 items end with a single "21" tab. Zero or one item
	 * hides both index views, and one page builds its index straight away with no tabs. The
	 * previous source's tabs and index are cleared first, so a source without a playlist shows none.
	 */
	private void createNav() {
		VideoResource resource = videoDetail.getResource().get(
				currentSelectSource);
		((TableRow) findViewById(R.id.rowNav)).removeAllViews();
		// Both index views are hidden up front, and createIndex re-shows one of them only if it
		// runs.
		findViewById(R.id.listVideoIndex).setVisibility(View.GONE);
		findViewById(R.id.tblVideoIndex).setVisibility(View.GONE);
		if (resource.getPlaylist() == null) {
			showErrorDialog(getResources().getString(
					R.string.detail_getdetail_again));
		} else {
			int count = resource.getPlaylist().size();
			int navCount = 0;
			// Ceiling division: 20 items give 2 pages, 21 give 3.
			if (count % PAGESIZE == 0) {
				navCount = count / PAGESIZE;
			} else {
				navCount = count / PAGESIZE + 1;
			}

			// Covers counts 0 and 1; a single episode is reachable only through the play button.
			if (count == 1 || navCount == 0) {
				ListView listView = (ListView) findViewById(R.id.listVideoIndex);
				TableLayout tblVideoIndex = (TableLayout) findViewById(R.id.tblVideoIndex);
				listView.setVisibility(View.GONE);
				tblVideoIndex.setVisibility(View.GONE);
			} else if (count > 0 && navCount == 1) {
				// 具体集数
				createIndex(resource, 1, count);
			} else {
				TableRow trNav = (TableRow) findViewById(R.id.rowNav);
				trNav.removeAllViews();
				for (int i = 0; i < navCount; i++) {
					Button btn = new Button(this);

					btn.setOnClickListener(new NavListener());

					btn.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));

					btn.setTextColor(getResources().getColor(R.color.white));

					btn.setWidth(getResources().getDimensionPixelSize(
							R.dimen.detail_nav_width));

					btn.setHeight(getResources().getDimensionPixelSize(
							R.dimen.detail_nav_height));

					String tag;
					// The last page ends at count, which can be short of a full page.
					if (i == navCount - 1) {
						int start = i * PAGESIZE + 1;
						int end = count;
						if (start == end) {
							btn.setText(String.valueOf(start));
							tag = String.valueOf(start);
						} else {
							btn.setText(start + "-" + end);
							tag = start + "-" + end;
						}
					} else {
						int start = i * PAGESIZE + 1;
						int end = i * PAGESIZE + PAGESIZE;
						btn.setText(start + "-" + end);
						tag = start + "-" + end;
						// Only the first tab loads its episodes straight away and becomes
						// lastClickBtn.
						if (i == 0) {
							// 默认选中第一个，并加载集数
							createIndex(resource, start, end);
							btn.setBackgroundResource(R.drawable.search_channel_selected);
							lastClickBtn = btn;
						}
					}

					// NavListener parses the button text, not this tag, to find the range.
					btn.setTag(tag);
					trNav.addView(btn);
				}
			}
		}
	}

	/**
	 * Shows episodes start to end (1-based, inclusive), as a list for the "综艺" channel and as two
	 * rows of buttons for every other channel; getChannel must be non-null here.
	 */
	private void createIndex(VideoResource resource, int start, int end) {
		ListView listView = (ListView) findViewById(R.id.listVideoIndex);
		TableLayout tblVideoIndex = (TableLayout) findViewById(R.id.tblVideoIndex);

		if (videoDetail.getChannel().equals("综艺")) {
			listView.setVisibility(View.VISIBLE);
			tblVideoIndex.setVisibility(View.GONE);

			List<String> nameList = new ArrayList<String>();
			List<String> playList = new ArrayList<String>();
			// onItemClick adds this to a row position to get the playlist index: page 11-20 sets
			// 10, so row 3 maps to index 13 (episode 14).
			listStart = start - 1;
			// Episode i reads both the playlist and the name list at i - 1, so both must hold at
			// least end entries.
			for (int i = start; i <= end; i++) {
				String url = resource.getBaseurl()
						+ resource.getPlaylist().get(i - 1);
				String name = resource.getNamelist().get(i - 1);
				nameList.add(name);
				playList.add(url);
			}

			ListViewAdapter adapter = new ListViewAdapter(this, nameList,
					playList);
			listView.setOnItemClickListener(this);

			listView.setAdapter(adapter);
			// Fixes the list height to its full content so every row is laid out.
			setListViewHeight(listView);

		} else {
			listView.setVisibility(View.GONE);
			tblVideoIndex.setVisibility(View.VISIBLE);

			// Rebuilt for each page: the first five buttons go in the top row and any rest in the
			// second.
			tblVideoIndex.removeAllViews();
			TableRow trIndex1 = new TableRow(this);
			tblVideoIndex.addView(trIndex1);
			TableRow trIndex2 = new TableRow(this);
			tblVideoIndex.addView(trIndex2);

			TableRow.LayoutParams params = getLayoutParams();
			int i = 0;
			for (int j = start; j <= end; j++, i++) {
				Button btn = new Button(this);
				btn.setText(getIndexName(resource, j));
				// The tag holds the 0-based playlist index that IndexListener reads.
				btn.setTag(j - 1);

				setIndexButtonStyle(btn);

				if (i >= 5) {
					trIndex2.addView(btn, params);
				} else {
					params.topMargin = 5;
					trIndex1.addView(btn, params);
				}
			}
		}
	}

	private void setIndexButtonStyle(Button btn) {
		btn.setOnClickListener(new IndexListener());

		btn.setBackgroundResource(R.drawable.select_detail_index);

		btn.setTextColor(getResources().getColor(R.color.white));

		btn.setSingleLine();
	}

	/**
	 * A fifth of the usable width lets five buttons share a row, with 3px side margins.
	 */
	private TableRow.LayoutParams getLayoutParams() {
		int width = getIndexButtonWidth();

		int height = getResources().getDimensionPixelSize(
				R.dimen.detail_index_height);

		TableRow.LayoutParams params = new TableRow.LayoutParams(width, height);
		params.rightMargin = 3;
		params.leftMargin = 3;

		return params;
	}

	/**
	 * Falls back to the episode number when there is no name list or the lookup throws, e.g. index
	 * 7 gives "7".
	 */
	private String getIndexName(VideoResource resource, int index) {
		String name;
		try {
			if (videoDetail == null || resource.getNamelist() == null) {
				name = "" + index;
			} else {
				name = resource.getNamelist().get(index - 1);
			}
		} catch (Exception e) {
			name = "" + index;
		}
		return name;
	}

	private void playVideo(String url) {
		// Without a TV connection, only a toast is shown.
		if (TVClientActivity.mCtc == null) {
			Toast.makeText(this,
					getResources().getString(R.string.detail_connect_TV),
					Toast.LENGTH_SHORT).show();
		} else {
			// Double quotes in the name become a full-width quote so they cannot end the JSON
			// string early.
			String videoName = videoDetail.getName().replace("\"", "“");
			String json = "{\"mid\":\"" + mid + "\",\"name\":\"" + videoName
					+ "\",\"source\":\"" + mSource + "\",\"url\":\"" + url
					+ "\"}";
			// getBytes uses the platform default charset.
			byte[] bt = json.getBytes();
			// One extra byte for the Protocol.video_play command, written ahead of the JSON body.
			ByteBuffer buf = ByteBuffer.allocate(bt.length + 1);
			buf.put(Protocol.video_play);
			buf.put(bt);
			TVClientActivity.mCtc.sendByteData(buf.array());
		}
	}

	/**
	 * Builds the page in order: initDetail before setDetail, which reads mapDetail, and
	 * loadVideoSource before createNav. Any exception during the build turns into the load-failed
	 * dialog, and the loading dialog closes after every message.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == LOAD_DETAIL_FAILED) {
					showErrorDialog(getResources().getString(
							R.string.detail_getdetail_failed));
				}

				if (msg.what == NO_RESOURCE) {
					showErrorDialog(getResources().getString(
							R.string.detail_getdetail_invalid));
				}

				if (msg.what == UPDATE_VIDEO_DETAIL) {
					initDetail();
					loadVideoSource();
					setDetail();
					createNav();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showErrorDialog(getResources().getString(
						R.string.detail_getdetail_failed));
			}

			loading.close();
		}
	}

	/**
	 * Reads mid from the intent (0 when the key is absent), downloads the detail page and parses
	 * it into videoDetail. An empty resource list sends NO_RESOURCE, and any exception, including
	 * a parse failure, sends LOAD_DETAIL_FAILED.
	 */
	private Runnable getDetail = new Runnable() {
		public void run() {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mid = bundle.getInt("mid");
			}

			String domain = getResources().getString(R.string.domain);
			// For example, mid 42 requests the configured domain plus "/detail/id_42.html".
			String url = domain + "/detail/id_" + mid + ".html";

			try {
				String result = Utility.getHtml(url);
				JsonTool tool = new JsonTool();
				videoDetail = tool.extraVideoDetail(result);

				if (videoDetail.getResource().size() > 0) {
					mHandle.sendEmptyMessage(UPDATE_VIDEO_DETAIL);
				} else {
					mHandle.sendEmptyMessage(NO_RESOURCE);
				}
			} catch (Exception ex) {
				mHandle.sendEmptyMessage(LOAD_DETAIL_FAILED);
			}
		}
	};

	/**
	 * Moves the highlight to the clicked source, stores its tag as currentSelectSource and its
	 * resource's site as mSource, then rebuilds the navigation for that source.
	 */
	private class SourceButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ImageViewBorder img = (ImageViewBorder) v;

			int index = Integer.valueOf(v.getTag().toString());
			currentSelectSource = index;
			if (lastClickImg != null) {
				lastClickImg.setBackgroundDrawable(lastClickImg.mDefaultDrawable);
			}
			lastClickImg = img;
			img.setBackgroundDrawable(img.mSelectDrawable);
			String site = videoDetail.getResource().get(index).getSite();
			mSource = site;
			createNav();
		}

	}

	private class NavListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			String text = btn.getText().toString();
			VideoResource resource = videoDetail.getResource().get(
					currentSelectSource);
			// 选中效果
			btn.setBackgroundResource(R.drawable.search_channel_selected);
			// The equals check keeps a tab highlighted when it is clicked twice in a row.
			if (lastClickBtn != null && !lastClickBtn.equals(btn)) {
				lastClickBtn.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			lastClickBtn = btn;

			// A label without "-" is a single-episode last page such as "21"; "11-20" splits into
			// start 11 and end 20.
			if (text.indexOf("-") < 0) {
				createIndex(resource, Integer.valueOf(text),
						Integer.valueOf(text));
			} else {
				String[] arr = text.split("-");
				int start = Integer.valueOf(arr[0]);
				int end = Integer.valueOf(arr[1]);
				createIndex(resource, start, end);
			}
		}
	}

	private class IndexListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tag = Integer.valueOf(v.getTag().toString());
			VideoResource resource = videoDetail.getResource().get(
					currentSelectSource);
			// The tag is the 0-based playlist index set in createIndex.
			String url = resource.getBaseurl() + resource.getPlaylist().get(tag);
			showQuestionDialog(url, rowBt_Type, tag);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item is cast to String and used as the full URL; listStart + position gives
		// the playlist index for the prompt.
		String url = (String) parent.getItemAtPosition(position);
		showQuestionDialog(url, listView_Type, listStart + position);
	}

	protected void showQuestionDialog(final String url, int pressType,
			int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "";
		try {
			// Prompt prefix by channel: the name for "电影", the name plus the episode number for
			// "电视" and "动漫" (row position 4 appends "5"), and the episode name for "综艺".
			if (videoDetail.getChannel().equals("电影")) {
				message = videoDetail.getChannel() + ": "
						+ videoDetail.getName() + "\n\n";
			} else if (videoDetail.getChannel().equals("电视")
					|| videoDetail.getChannel().equals("动漫")) {
				if (playBt_Type == pressType) {
					message = videoDetail.getChannel() + ": "
							+ videoDetail.getName() + "1\n\n";
				} else if (rowBt_Type == pressType) {
					message = videoDetail.getChannel() + ": "
							+ videoDetail.getName() + String.valueOf(position + 1)
							+ "\n\n";
				}
			} else if (videoDetail.getChannel().equals("综艺")) {
				VideoResource resource = videoDetail.getResource().get(
						currentSelectSource);
				if (playBt_Type == pressType) {
					message = resource.getNamelist().get(0) + "\n\n";
				} else if (listView_Type == pressType) {
					message = resource.getNamelist().get(position) + "\n\n";
				}
				// The length counts the two newlines; a 25-character message keeps its first 19
				// characters followed by "……" and the newlines.
				if (message.length() > 20) {
					message = message.substring(0, 19);
					message = message + "……\n\n";
				}
			} else if (videoDetail.getChannel().equals("动漫")) {

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// This return still runs the finally block, so the dialog shows with whatever message
			// was built before the exception.
			return;
		} finally {
			message += getResources().getString(R.string.detail_sure_play);
			builder.setMessage(message);
			builder.setTitle(getResources().getString(R.string.dialog_title));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							playVideo(url);
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			Dialog dialog = builder.create();
			// Touches outside do not dismiss the dialog; only OK or Cancel close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Sums each row's measured height, adds dividers between rows and 10 extra pixels, e.g. 3 rows
	 * of 40 with divider 1 give 120 + 2 + 10 = 132.
	 */
	private void setListViewHeight(ListView listView) {
		ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			params.height += 10;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Scales a 20px base by density: low gives 15, medium 20, high 30, and any other density 40.
	 */
	private int getRowHeight() {
		int height = 20;
		if (dpi == DisplayMetrics.DENSITY_LOW) {
			height = (int) (height * 0.75);
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			height = 20;
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			height = (int) (height * 1.5);
		} else {
			height = height * 2;
		}
		return height;
	}

	private int getIndexButtonWidth() {
		int paddingLeft = getResources().getDimensionPixelSize(
				R.dimen.padding_left);
		int paddingRight = getResources().getDimensionPixelSize(
				R.dimen.padding_right);
		// 为按钮margin预留的宽度
		int fixWidth = 40;
		// The 40 pixels leave room for button margins, e.g. width 720 with paddings of 20 and 20
		// gives (720 - 20 - 20 - 40) / 5 = 128.
		int width = screenWidth - paddingLeft - paddingRight - fixWidth;
		return width / 5;
	}
}
