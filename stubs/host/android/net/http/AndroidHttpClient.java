/*
 * Host-library stand-in: Android's old android.net.http.AndroidHttpClient, gone from Android 15.
 * Only its type and close(), which DownloadImageTask uses, are here; the HTTP work itself is the
 * real Apache HttpClient package.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {

	/** Releases the client's connections. */
	public void close() {
		getConnectionManager().shutdown();
	}
}
