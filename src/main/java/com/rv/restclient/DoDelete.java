/*
 * Sends an HTTP DELETE for a RestClient. It opens a connection for the client's URL through the
 * inherited getProtocolType, then applies the common parameters, the client's headers and its
 * content type. It then hands the connection to RestClient.executeRequest, which stores the
 * response in the client.
 */
package com.rv.restclient;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

class DoDelete extends BaseRequest {
	private static final String	TAG	= "RestClient-DoDelete";

	void doDelete(RestClient restClient) throws RestException {

		try {
			URL url = new URL(restClient.getUrl());
			HttpURLConnection conn = getProtocolType(url);

			// When getProtocolType yields null, nothing is sent and the method returns without
			// error.
			if (conn != null) {

				conn.setRequestMethod("DELETE");

				setUrlConnectionParameters(conn);
				setHeaders(conn, restClient.getHeaders());
				conn.setRequestProperty("Content-Type", restClient.getContentType());
				restClient.executeRequest(conn);
			}

		} catch (MalformedURLException e) {
			Log.d(TAG, "Malformed URL Exception");
			e.printStackTrace();
			throw new RestException(1025, "Malformed URL Exception", restClient.getUrl());

		} catch (UnrecoverableKeyException e) {
			// The key and algorithm failures are only logged, so doDelete returns normally and the
			// client holds no new response.
			Log.d(TAG, "Unrecoverable Key Exception");
			e.printStackTrace();

		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "No Such Algorithm Exception");
			e.printStackTrace();

		} catch (KeyStoreException e) {

			e.printStackTrace();

		} catch (KeyManagementException e) {
			Log.d(TAG, "Key Management Exception");
			e.printStackTrace();

		} catch (IOException ioe) {
			Log.d(TAG, "IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
			ioe.printStackTrace();

			// connection timedout
			throw new RestException(1000, "Couldn't connect to the server.", restClient.getUrl());
		}
	}
}
