/*
 * Sends an HTTP POST for a RestClient. It opens a connection for the client's URL, applies the
 * common parameters, enables output and input, and sets the client's content type and headers. It
 * writes the message and the parameters, and only then lets RestClient.executeRequest connect and
 * read the response.
 */
package com.rv.restclient;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

class DoPost extends BaseRequest {
	private static final String	TAG	= "RestClient-DoPost";

	void doPost(RestClient restClient) throws RestException {
		try {
			URL url = new URL(restClient.getUrl());
			HttpURLConnection conn = getProtocolType(url);

			if (conn != null) {
				// apply the common connection parameters
				setUrlConnectionParameters(conn);

				conn.setRequestMethod("POST");
				// Output must be enabled before postContent can write to the connection.
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// Setting content Typ
				conn.setRequestProperty("Content-Type", restClient.getContentType());

				setHeaders(conn, restClient.getHeaders());

				// Posting the message
				postContent(conn, restClient.getMessageToBePosted());
				// Both writes go into the same request body in this order: first
				// getMessageToBePosted, which prefers JSON params over the JSON body, then the
				// query text of the parameters. They must come before executeRequest reads the
				// response code.
				postContent(conn, getQuery(restClient.getParams()));

				// A RestException from executeRequest is not caught here and reaches the caller
				// unchanged.
				restClient.executeRequest(conn);
			}

		} catch (UnrecoverableKeyException e) {
			Log.d(TAG, "Unrecoverable Key Exception");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "No Such Algorithm Exception");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			Log.d(TAG, "Key Management Exception");
			e.printStackTrace();
		} catch (KeyStoreException e) {
			Log.d(TAG, "Key Store Exception");
			e.printStackTrace();
		} catch (ProtocolException e) {
			Log.d(TAG, "Protocol Exception");
			e.printStackTrace();
			throw new RestException(2000, "Unknown error occured", restClient.getUrl());
		} catch (MalformedURLException e) {
			Log.d(TAG, "Malformed URL Exception");
			e.printStackTrace();
			throw new RestException(1025, "Malformed URL Exception", restClient.getUrl());
		} catch (IOException ioe) {
			Log.d(TAG, "IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
			ioe.printStackTrace();

			// connection timedout
			throw new RestException(1000, "Couldn't connect to the server.", restClient.getUrl());
		}
	}
}
