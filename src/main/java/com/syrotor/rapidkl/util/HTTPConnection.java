/*
 * Sends signed GET requests through one shared HTTP client and returns the response body as a
 * string. Each request gets a Date header. The caller's data, followed by that same date text, is
 * signed with HMAC-SHA256 under a caller-given key and sent Base64-encoded as the Authorization
 * header. Initialized Mac objects are cached per key in a static table, and failures to sign or
 * fetch are logged rather than thrown.
 */
package com.syrotor.rapidkl.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This singleton class provides an http connection that is managed within
 * the application.
 *
 */
public class HTTPConnection {

	private static final String CHAR_ENCODING = "UTF-8";
	private static final String HASH_KEY = "HMACSHA256";
	/**
	 * Milliseconds: 2 seconds to connect, then 60 seconds of socket inactivity before a read gives
	 * up.
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = 2000;
	private static final int HTTP_SOCKET_TIMEOUT = 60000;
	private static final int HTTP_RESPONSE_OK = 200;
	/**
	 * Created once by the private constructor when the holder class first loads; because it is
	 * static, every caller of getInstance shares it.
	 */
	private static HttpClient _client;
	private final static DateFormat _dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
	private final static Hashtable<String, Mac> _hashkeys = new Hashtable<String, Mac>(5);

	private HTTPConnection() {
		HttpParams _httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(_httpParams, HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(_httpParams, HTTP_SOCKET_TIMEOUT);
		_client = new DefaultHttpClient(_httpParams);
		Log.d(this.getClass().getName(), "HTTP Connection Initialized...");
	}
	
	/**
	 * The JVM initializes this holder only once, on the first getInstance call, so the client is
	 * built lazily without explicit locking.
	 */
	private static final class Singleton {
		private final static HTTPConnection instance = new HTTPConnection();
	}
	
	public static HTTPConnection getInstance() {
		return Singleton.instance;
	}

	/**
	 * Returns an empty string on a non-200 status or on a failure before reading starts; if
	 * reading fails partway, the text read so far is returned.
	 */
	public String getResponse(String parentClassName, String url, String sendData, String key_mac) {
		StringBuilder builder = new StringBuilder();
		String encoded_url = encode_url(url);
		HttpGet get = new HttpGet(encoded_url);
		Date date = new Date();
		String formattedDate = _dateFormat.format(date);

		get.addHeader("Date", formattedDate);
		// Appending the same formatted date that goes in the Date header ties the signature to
		// that header value.
		sendData = sendData + formattedDate;
		Log.i("sendData", sendData);
		get.addHeader("Authorization", encodeSHA256_HMAC(parentClassName, key_mac, sendData));
		try {
			final HttpResponse response = _client.execute(get);
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();
			if (statusCode == HTTP_RESPONSE_OK) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));
					String line;
					// readLine strips line terminators, so body lines are joined without them.
					// Closing the reader, also when reading fails, releases the shared connection.
					try {
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
					} finally {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
				} else {
				Log.e(parentClassName, "Failed to download file at the following url:" + url);
				// The unread body is consumed so the shared connection is released.
				EntityUtils.consume(response.getEntity());
				}
		} catch (ClientProtocolException e) {
			Log.e(parentClassName, "Failed to download file at the following url:" + url, e);
		} catch (IOException e) {
			Log.e(parentClassName, "Failed to download file at the following url:" + url, e);
		}
		return builder.toString();
	}

	/**
	 * Any failure, such as an unsupported encoding or a bad key, yields an empty string, so the
	 * request is still sent with an empty Authorization header.
	 */
	private static String encodeSHA256_HMAC(String parentClassName, String key, String data) {
		String hashedString = "";
		try {
			Mac sha256_HMAC = getMacKeys(key);
			byte[] dataBytes = data.getBytes(CHAR_ENCODING);
			hashedString = Base64.encodeToString(sha256_HMAC.doFinal(dataBytes), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(parentClassName, e.getMessage(), e);
		}
		return hashedString;
	}
	
	/**
	 * Reuses the Mac built for a key; doFinal resets a Mac to its initialized state, so the cached
	 * one can sign again. The first call for a key creates one, initializes it and stores it.
	 */
	private static Mac getMacKeys( String key ) throws Exception{
		Mac sha256_HMAC;
		if (_hashkeys.containsKey(key)){
			sha256_HMAC = _hashkeys.get(key);
		} else {
			sha256_HMAC = Mac.getInstance(HASH_KEY);
			SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(CHAR_ENCODING), HASH_KEY);
			sha256_HMAC.init(secret_key);
			_hashkeys.put(key, sha256_HMAC);
		}
		return sha256_HMAC;
	}

	/**
	 * Only spaces change, each to '+', so "a b c" becomes "a+b+c"; all other characters pass
	 * through.
	 */
	private String encode_url(String url) {
		return url.replaceAll(" ", "+");
	}
}
