package com.rv.restclient;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shared steps of DoGet, DoPost, DoPut and DoDelete: opening the connection, timeouts, headers,
 * the body and the url-encoded params.
 */
class BaseRequest {
	private static final String	TAG	= "RestClient-BaseRequest";

	/**
	 * Opens an https connection for an https URL and an http connection for an http URL. Any other
	 * protocol returns null, and the callers then skip the request. An https connection uses the
	 * platform's default trust store and socket factory. The key and key-store exceptions are part
	 * of the contract every request class handles (a client-certificate or custom trust setup
	 * would throw them); the default setup opened here does not throw them.
	 */
	HttpURLConnection getProtocolType(URL url) throws IOException, UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException {
		HttpURLConnection conn = null;
		String protocol = url.getProtocol();
		if ("https".equalsIgnoreCase(protocol)) {
			conn = (HttpsURLConnection) url.openConnection();
		} else if ("http".equalsIgnoreCase(protocol)) {
			conn = (HttpURLConnection) url.openConnection();
		} else {
			Log.d(TAG, "Unsupported protocol " + protocol);
		}
		return conn;
	}

	/**
	 * Connect and read timeouts are both Constants.CONNECTION_TIME_OUT (40 s).
	 */
	void setUrlConnectionParameters(HttpURLConnection conn) {
		conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
		conn.setReadTimeout(Constants.CONNECTION_TIME_OUT);
	}

	/**
	 * A header set here replaces one of the same name set earlier, such as the Content-Type.
	 */
	void setHeaders(HttpURLConnection conn, List<NameValuePair> headers) {
		if (headers != null) {
			for (NameValuePair header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
		}
	}

	/**
	 * Writes the content as UTF-8. Null or empty content writes nothing, so a request without a
	 * body or without params sends no extra bytes. The stream is left open: DoPost and DoPut write
	 * twice to the same connection, and the connection sends the body when the response is read.
	 */
	void postContent(HttpURLConnection conn, String content) throws IOException {
		if (content == null || content.length() == 0) {
			return;
		}
		OutputStream os = conn.getOutputStream();
		os.write(content.getBytes("UTF-8"));
		os.flush();
	}

	/**
	 * Builds "name1=value1&name2=value2" with names and values URL-encoded as UTF-8, in list
	 * order. No params give "". A null value is sent as an empty value.
	 */
	String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				query.append('=');
				if (pair.getValue() != null) {
					query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return query.toString();
	}
}
