/*
 * Downloads one image over HTTP in the background and puts it into an ImageView, scaled for screen
 * density. execute(url) runs downloadBitmap off the UI thread. onPostExecute then shows the
 * default icon for a null result, or a bitmap resized by getScale.
 */
package com.yf.tvclient.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.yf.tvclient.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "DownloadImageTask";
	/**
	 * The target view is held directly, and onPostExecute skips the update when it is null.
	 */
	private ImageView imageViewReference;
	private String url;
	private int dpi;

	public DownloadImageTask(ImageView imageView) {
		imageViewReference = imageView;
		// the medium density gives a scale of 1
		dpi = DisplayMetrics.DENSITY_MEDIUM;
	}

	public DownloadImageTask(ImageView imageView, int dpi) {
		imageViewReference = imageView;
		this.dpi = dpi;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		return downloadBitmap(url);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null) {
			if (bitmap == null) {
				imageViewReference.setImageResource(R.drawable.defaulticon);
			} else {
				imageViewReference.setImageBitmap(createNewBitmap(bitmap));
			}
		}
	}

	/**
	 * Both scale factors equal getScale, so the image resizes evenly, e.g. 100x80 at high density
	 * becomes 150x120; at scale 1 the original bitmap is returned.
	 */
	private Bitmap createNewBitmap(Bitmap bm) {
		if (getScale() != 1.0f) {
			int width = bm.getWidth();
			int height = bm.getHeight();

			float newWidth = getScale() * width;
			float newHeight = getScale() * height;
			// 计算缩放比例
			float scaleWidth = newWidth / width;
			float scaleHeight = newHeight / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap newbm = Bitmap
					.createBitmap(bm, 0, 0, width, height, matrix, true);
			bm = newbm;
		}

		return bm;
	}

	/**
	 * Densities other than low, medium and high all map to 2.
	 */
	private float getScale() {
		float scale;
		if (dpi == DisplayMetrics.DENSITY_LOW) {
			scale = 0.75f;
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			scale = 1.0f;
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			scale = 1.5f;
		} else {
			scale = 2.0f;
		}
		return scale;
	}

	/**
	 * Returns null on a non-200 status, a missing entity, an undecodable body or any exception;
	 * the connection manager is shut down in every case.
	 */
	Bitmap downloadBitmap(String url) {
		final HttpClient client = new DefaultHttpClient();
		// Trimmed so stray whitespace around the URL does not break the request.
		String path = url.trim();
		final HttpGet getRequest = new HttpGet(path);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.d(TAG, "Error" + statusCode + "while restrieving bitmap from"
						+ path);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					// The stream is closed and the entity consumed in the finally block, even when
					// decoding fails.
					inputStream = entity.getContent();
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Aborting the request releases its connection after a failure.
			getRequest.abort();
			Log.d(TAG, "I/O error while retrieving bitmap from " + path, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.d(TAG, "Incorrect URL: " + path);
		} catch (Exception e) {
			getRequest.abort();
			Log.d(TAG, "Error while retrieving bitmap from " + path, e);
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient) client).close();
			}
			// releases the connection, also one whose response was not read
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
