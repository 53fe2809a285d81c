/*
 * Sends form-encoded POST and plain GET requests described by a TaskParams (URL, charset, headers,
 * form fields, tag) and packs the status code, the decoded body or redirect Location, and
 * Set-Cookie values into a TaskReturn. The synchronous methods block the calling thread, while
 * sendGetRequest and sendPostRequest run getV1, get302Page or postV1 on an AsyncTask and deliver
 * the result through HttpCallbackListener.onFinish on that worker thread. Each request opens its
 * own HttpURLConnection and disconnects it in a finally block. Response bodies are always read
 * through getStringFromInputStream with the request's charset. Exceptions are caught and printed:
 * the POST methods then yield null, while the GET methods keep the partly filled TaskReturn.
 */
package com.dradetor.mobile.register.libary;

import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkHelper {
	private static final String TAG = "NetworkHelper";

	public NetworkHelper() {
	}

	/**
	 * Joins the raw map entries into a key=value body without URL-encoding, then POSTs it with
	 * fixed-length streaming. A malformed URL becomes IllegalArgumentException, and any status
	 * other than 200 becomes IOException.
	 */
	private static void post(String urlString, Map<String, String> values)
			throws IOException {
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + urlString);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = values.entrySet().iterator();

		// constructs the POST body using the values map
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			// '&' goes only between pairs: entries a=1 and b=2 give "a=1&b=2", and an empty map
			// gives an empty body.
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v(TAG, "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Fixed-length mode needs the exact byte count, so the body is converted to bytes once
			// and the same array is both measured and written.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			// handle the response
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Performs the POST synchronously and returns tag, status and, on 200, the body decoded in the
	 * request charset; other statuses give an empty message. Any exception, such as a null charset
	 * or header map, makes the result null.
	 */
	public static TaskReturn post(TaskParams param) {
		TaskReturn taskReturn = new TaskReturn();
		HttpURLConnection connection = null;
		try {
			URL object = new URL(param.getUrlString());
			connection = (HttpURLConnection) object.openConnection();
			connection.setRequestMethod("POST");
			// The check ignores case but needs the hyphen, so "UTF-8" matches while "UTF8" gets
			// the big5 label, even though the fields below are still encoded with the given
			// charset.
			if (param.getCharsetString().toLowerCase().equals("utf-8")) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			} else {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=big5");
			}
			// Both timeouts are in milliseconds, so connecting and each read may wait up to 50
			// seconds.
			connection.setReadTimeout(50000);
			connection.setConnectTimeout(50000);
			connection.setDoOutput(true);

			// Headers are applied after Content-Type, so a caller header with that name replaces
			// it.
			for (String key : param.getHeader().keySet()) {
				connection.setRequestProperty(key, param.getHeader().get(key));
			}
			int i = 0;
			StringBuilder content = new StringBuilder();
			if (param.getParams() != null) {
				for (String key : param.getParams().keySet()) {
					content.append(URLEncoder.encode(key,
							param.getCharsetString()));
					content.append("=");
					content.append(URLEncoder.encode(param.getParams()
							.get(key), param.getCharsetString()));
					i++;
					// The counter puts '&' between pairs only: {user="a b", id="7"} under UTF-8
					// becomes "user=a+b&id=7", in keySet iteration order.
					if (i < param.getParams().keySet().size()) {
						content.append("&");
					}
				}
			}
			OutputStream outputStream = connection.getOutputStream();
			// URLEncoder output contains only ASCII characters, so encoding with the platform
			// default charset leaves those bytes unchanged.
			outputStream.write(content.toString().getBytes());
			outputStream.flush();
			outputStream.close();

			taskReturn.setTag(param.getTag());
			// getResponseCode completes the exchange and blocks until the status line arrives or
			// the read timeout fires.
			taskReturn.setResponseCode(connection.getResponseCode());

			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				taskReturn.setResponseMessage(getStringFromInputStream(
						connection.getInputStream(), param.getCharsetString()));

			} else {
				Log.i(TAG, "NetworkHelper Post false:"
						+ taskReturn.getResponseCode());
				taskReturn.setResponseMessage("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the caller the request failed; the tag is not kept.
			taskReturn = null;
		} finally {
			if (connection != null) // Make sure the connection is not null.
				connection.disconnect();
		}
		return taskReturn;
	}

	/**
	 * Builds and sends the same request as post, then passes the TaskReturn to the listener for
	 * every HTTP status. If an exception occurs the listener is not called. The method returns
	 * null on every path, so callers get the result only through the listener.
	 */
	public static TaskReturn postV1(TaskParams param,
			HttpCallbackListener listener) {
		TaskReturn taskReturn = new TaskReturn();
		HttpURLConnection connection = null;
		try {
			URL object = new URL(param.getUrlString());
			connection = (HttpURLConnection) object.openConnection();
			connection.setRequestMethod("POST");
			if (param.getCharsetString().toLowerCase().equals("utf-8")) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			} else {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=big5");
			}
			connection.setReadTimeout(50000);
			connection.setConnectTimeout(50000);
			connection.setDoOutput(true);

			for (String key : param.getHeader().keySet()) {
				connection.setRequestProperty(key, param.getHeader().get(key));
			}
			int i = 0;
			StringBuilder content = new StringBuilder();
			if (param.getParams() != null) {
				for (String key : param.getParams().keySet()) {
					content.append(URLEncoder.encode(key,
							param.getCharsetString()));
					content.append("=");
					content.append(URLEncoder.encode(param.getParams()
							.get(key), param.getCharsetString()));
					i++;
					if (i < param.getParams().keySet().size()) {
						content.append("&");
					}
				}
			}
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(content.toString().getBytes());
			outputStream.flush();
			outputStream.close();
			taskReturn.setTag(param.getTag());
			taskReturn.setResponseCode(connection.getResponseCode());
			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				taskReturn.setResponseMessage(getStringFromInputStream(
						connection.getInputStream(), param.getCharsetString()));
				callBack(taskReturn, listener);
			} else {
				Log.i(TAG, "NetworkHelper Post false:"
						+ taskReturn.getResponseCode());
				taskReturn.setResponseMessage("");
				callBack(taskReturn, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			taskReturn = null;
		} finally {
			if (connection != null) // Make sure the connection is not null.
				connection.disconnect();
		}
		return null;
	}

	/**
	 * Sends the same POST as post but reports redirects instead of following them. For 301, 302
	 * and 303 the message is the Location header value.
	 */
	public static TaskReturn postAndGet302(TaskParams param) {
		TaskReturn taskReturn = new TaskReturn();
		HttpURLConnection connection = null;
		try {
			URL object = new URL(param.getUrlString());
			connection = (HttpURLConnection) object.openConnection();
			connection.setRequestMethod("POST");
			// Must be set before the request is sent; without it a 3xx would be followed and never
			// reach the branch below.
			connection.setInstanceFollowRedirects(false);
			if (param.getCharsetString().toLowerCase().equals("utf-8")) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			} else {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=big5");
			}
			for (String key : param.getHeader().keySet()) {
				connection.setRequestProperty(key, param.getHeader().get(key));
			}
			connection.setReadTimeout(50000);
			connection.setConnectTimeout(50000);
			connection.setDoOutput(true);
			int i = 0;
			StringBuilder content = new StringBuilder();
			if (param.getParams() != null) {
				for (String key : param.getParams().keySet()) {
					content.append(URLEncoder.encode(key,
							param.getCharsetString()));
					content.append("=");
					content.append(URLEncoder.encode(param.getParams()
							.get(key), param.getCharsetString()));
					i++;
					if (i < param.getParams().keySet().size()) {
						content.append("&");
					}
				}
			}
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(content.toString().getBytes());
			outputStream.flush();
			outputStream.close();

			taskReturn.setTag(param.getTag());
			taskReturn.setResponseCode(connection.getResponseCode());

			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				taskReturn.setResponseMessage(getStringFromInputStream(
						connection.getInputStream(), param.getCharsetString()));
			} else if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
					|| taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
					|| taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
				taskReturn.setResponseMessage(connection
						.getHeaderField("Location"));
			} else {
				Log.i(TAG, "NetworkHelper Post false:"
						+ taskReturn.getResponseCode());
				taskReturn.setResponseMessage("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			taskReturn = null;
		} finally {
			if (connection != null) // Make sure the connection is not null.
				connection.disconnect();
		}
		return taskReturn;
	}

	/**
	 * Issues a synchronous GET with the URL and headers only; no body is written. An unknown
	 * charset name makes URLEncoder.encode in the loop throw UnsupportedEncodingException before
	 * any connection is opened. That is the only exception this method lets escape.
	 */
	public static TaskReturn get(TaskParams param)
			throws UnsupportedEncodingException {
		int i = 0;
		if (param.getParams() != null) {
			for (String key : param.getParams().keySet()) {
				URLEncoder.encode(param.getParams().get(key),
						param.getCharsetString());
				i++;
				if (i < param.getParams().keySet().size()) {
				}
			}
		}
		TaskReturn taskReturn = new TaskReturn();
		// 505 and "" are placeholders that remain when the URL or connection fails before the real
		// tag is copied, because the catch keeps this object instead of nulling it.
		taskReturn.setTag(505);
		taskReturn.setResponseMessage("");
		HttpURLConnection connection = null;
		try {
			URL object = new URL(param.getUrlString());
			connection = (HttpURLConnection) object.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(50000);
			connection.setConnectTimeout(50000);

			for (String key : param.getHeader().keySet()) {
				connection.setRequestProperty(key, param.getHeader().get(key));
			}
			taskReturn.setTag(param.getTag());
			taskReturn.setResponseCode(connection.getResponseCode());
			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				taskReturn.setResponseMessage(getStringFromInputStream(
						connection.getInputStream(), param.getCharsetString()));
				Map<String, List<String>> headerFields = connection
						.getHeaderFields();

				// Header names are compared ignoring case, and HttpURLConnection's null key for
				// the status line just fails the test. Each Set-Cookie value is passed to
				// setCookieString in order.
				for (String key : headerFields.keySet()) {
					if ("Set-Cookie".equalsIgnoreCase(key)) {
						for (String cookie : headerFields.get(key)) {
							taskReturn.setCookieString(cookie);
						}
					}
				}
			} else {
				Log.i(TAG, "NetworkHelper Get false:"
						+ taskReturn.getResponseCode());
				taskReturn.setResponseMessage("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) // Make sure the connection is not null.
				connection.disconnect();
		}
		return taskReturn;
	}

	/**
	 * Copies the stream in 1 KB chunks into memory, closes it, then decodes all the bytes in one
	 * call. A multibyte character split across two chunks is therefore still decoded correctly. An
	 * unknown charset name throws UnsupportedEncodingException.
	 */
	private static String getStringFromInputStream(InputStream in, String charset)
			throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int count; (count = in.read(buffer)) != -1;) {
			outputStream.write(buffer, 0, count);
		}
		in.close();
		String result = outputStream.toString(charset);
		outputStream.close();
		return result;
	}

	/**
	 * A null listener is skipped. onFinish runs on the caller's thread, which is the AsyncTask
	 * worker when called through sendGetRequest or sendPostRequest.
	 */
	private static void callBack(final TaskReturn taskReturn,
			final HttpCallbackListener listener) {
		if (listener != null) {
			listener.onFinish(taskReturn);
		}
	}

	/**
	 * Performs the same GET as get, then hands the result to the listener for every status, adding
	 * a 3xx branch. Exceptions leave the listener uncalled.
	 */
	public static void getV1(TaskParams param, final HttpCallbackListener listener)
			throws UnsupportedEncodingException {
		int i = 0;
		if (param.getParams() != null) {
			for (String key : param.getParams().keySet()) {
				URLEncoder.encode(param.getParams().get(key),
						param.getCharsetString());
				i++;
				if (i < param.getParams().keySet().size()) {
				}
			}
		}
		TaskReturn taskReturn = new TaskReturn();
		taskReturn.setTag(505);
		taskReturn.setResponseMessage("");
		HttpURLConnection connection = null;
		try {
			URL object = new URL(param.getUrlString());
			connection = (HttpURLConnection) object.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(50000);
			connection.setConnectTimeout(50000);

			for (String key : param.getHeader().keySet()) {
				connection.setRequestProperty(key, param.getHeader().get(key));
			}
			taskReturn.setTag(param.getTag());
			taskReturn.setResponseCode(connection.getResponseCode());

			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				taskReturn.setResponseMessage(getStringFromInputStream(
						connection.getInputStream(), param.getCharsetString()));
				Map<String, List<String>> headerFields = connection
						.getHeaderFields();

				for (String key : headerFields.keySet()) {
					if ("Set-Cookie".equalsIgnoreCase(key)) {
						for (String cookie : headerFields.get(key)) {
							taskReturn.setCookieString(cookie);
						}
					}
				}
				callBack(taskReturn, listener);
			} else if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
					|| taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
					|| taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
				// Redirects are followed by default here, so a 3xx reaches this branch only when
				// HttpURLConnection declines to follow it, for example a redirect that switches
				// between http and https.
				taskReturn.setResponseMessage(connection
						.getHeaderField("Location"));
				callBack(taskReturn, listener);
			} else {
				Log.i(TAG, "NetworkHelper Get false:"
						+ taskReturn.getResponseCode());
				taskReturn.setResponseMessage("");
				callBack(taskReturn, listener);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (connection != null) // Make sure the connection is not null.
				connection.disconnect();
		}

	}

	/**
	 * Performs a GET with redirect following off and passes the result to the listener for every
	 * status. Exceptions leave the listener uncalled.
	 */
	public static void get302Page(TaskParams param,
			final HttpCallbackListener listener)
			throws UnsupportedEncodingException {
		int i = 0;
		if (param.getParams() != null) {
			for (String key : param.getParams().keySet()) {
				URLEncoder.encode(param.getParams().get(key),
						param.getCharsetString());
				i++;
				if (i < param.getParams().keySet().size()) {
				}
			}
		}
		TaskReturn taskReturn = new TaskReturn();
		taskReturn.setTag(505);
		taskReturn.setResponseMessage("");
		HttpURLConnection connection = null;
		try {
			URL object = new URL(param.getUrlString());
			connection = (HttpURLConnection) object.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("GET");
			connection.setReadTimeout(50000);
			connection.setConnectTimeout(50000);

			for (String key : param.getHeader().keySet()) {
				connection.setRequestProperty(key, param.getHeader().get(key));
			}
			taskReturn.setTag(param.getTag());
			taskReturn.setResponseCode(connection.getResponseCode());

			// A 302 takes this branch: its body is read and its cookies are captured along with
			// it.
			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				taskReturn.setResponseMessage(getStringFromInputStream(
						connection.getInputStream(), param.getCharsetString()));
				Map<String, List<String>> headerFields = connection
						.getHeaderFields();

				for (String key : headerFields.keySet()) {
					if ("Set-Cookie".equalsIgnoreCase(key)) {
						for (String cookie : headerFields.get(key)) {
							taskReturn.setCookieString(cookie);
						}
					}
				}
				if (listener != null) {
					listener.onFinish(taskReturn);
				}
			} else if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
					|| taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
					|| taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
				// A 302 is handled by the branch above, so this branch serves 301 and 303 and
				// stores the Location value.
				taskReturn.setResponseMessage(connection
						.getHeaderField("Location"));
				if (listener != null) {
					listener.onFinish(taskReturn);
				}
			} else {
				Log.i(TAG, "NetworkHelper Get false:"
						+ taskReturn.getResponseCode());
				taskReturn.setResponseMessage("");
				if (listener != null) {
					listener.onFinish(taskReturn);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (connection != null) // Make sure the connection is not null.
				connection.disconnect();
		}

	}

	/**
	 * Returns at once. A true flag runs getV1 and false runs get302Page on the AsyncTask. With the
	 * default executor, tasks started this way run one after another on a single background
	 * thread.
	 */
	public static void sendGetRequest(TaskParams taskParam,
			Boolean sendnewReuqest, HttpCallbackListener listener) {
		new NetworkRequestTask().execute(taskParam, sendnewReuqest, listener);
	}

	/**
	 * A false flag sends nothing and never calls the listener.
	 */
	public static void sendPostRequest(TaskParams taskParam,
			Boolean sendnewReuqest, HttpCallbackListener listener) {
		new NetworkRequestPostTask().execute(taskParam, sendnewReuqest,
				listener);
	}

	/**
	 * doInBackground expects exactly TaskParams, Boolean and HttpCallbackListener at indexes 0, 1
	 * and 2, in the order sendGetRequest passes them. Any other order fails the casts.
	 */
	static class NetworkRequestTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {

			Boolean sendnewReuqest = (Boolean) params[1];
			TaskParams taskPar = (TaskParams) params[0];
			HttpCallbackListener listener = (HttpCallbackListener) params[2];
			boolean newRequest = sendnewReuqest;

			// Exceptions are swallowed here, so the caller sees neither a callback nor an error
			// for that request.
			try {
				if (newRequest) {
					NetworkHelper.getV1(taskPar, listener);
				} else {
					NetworkHelper.get302Page(taskPar, listener);
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	static class NetworkRequestPostTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {

			Boolean sendnewReuqest = (Boolean) params[1];
			TaskParams taskPar = (TaskParams) params[0];
			HttpCallbackListener listener = (HttpCallbackListener) params[2];

			// Unboxing a null flag would throw before the try block is reached.
			if (sendnewReuqest) {
				try {
					NetworkHelper.postV1(taskPar, listener);
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
}
