/*
 * Runs one HTTP request per call on a new background thread and reads the whole body into memory
 * as UTF-8 text. It then posts either the body and headers, or the exception's message, back to
 * the activity's UI thread through RequestListener. The tag given to each call is passed back
 * unchanged, so one listener can tell its calls apart.
 */
package com.zenrora.downloader;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Makes an HTTP request off the main thread and hands the answer to the listener on the
 * activity's UI thread.
 */
public class RequestNetwork {
	private Activity activity;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	public void startRequestNetwork(final String _method, final String _url, final String _tag, final RequestListener _listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection _connection = (HttpURLConnection) new URL(_url).openConnection();
					_connection.setRequestMethod(_method);
					ByteArrayOutputStream _body = new ByteArrayOutputStream();
					// getInputStream throws for a refused connection or an HTTP error status, so
					// those cases go to the catch block and reach onErrorResponse instead of
					// onResponse.
					try (InputStream _in = _connection.getInputStream()) {
						byte[] _buffer = new byte[8192];
						for (int _n; (_n = _in.read(_buffer)) != -1; ) {
							_body.write(_buffer, 0, _n);
						}
					}
					final String _response = _body.toString("UTF-8");
					final HashMap<String, Object> _headers = new HashMap<String, Object>(_connection.getHeaderFields());
					// HttpURLConnection stores the status line under a null key, so removing it
					// leaves only named headers.
					_headers.remove(null);
					_connection.disconnect();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listener.onResponse(_tag, _response, _headers);
						}
					});
				} catch (final Exception _e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listener.onErrorResponse(_tag, _e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		
		void onErrorResponse(String tag, String message);
	}
}
