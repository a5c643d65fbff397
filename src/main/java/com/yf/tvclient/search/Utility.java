package com.yf.tvclient.search;

import android.content.Context;

import com.yf.tvclient.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {

	/** The body of a GET as UTF-8 text; throws when the server can't be reached or answers an error. */
	public static String getHtml(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 5 s to connect and 10 s per read. Either timeout throws an IOException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded once whole, so a multi-byte character split across two reads
			// still comes out right.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The icon of a video site: drawable video_<site>, or video_other when the app has none. */
	public static int getResourceId(Context context, String site) {
		// getIdentifier returns 0 when there is no drawable of that name.
		int id = context.getResources().getIdentifier("video_" + site, "drawable", context.getPackageName());
		return id != 0 ? id : R.drawable.video_other;
	}
}
