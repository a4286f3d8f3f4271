/*
 * Sends an HTTP PUT for a RestClient. It opens a connection for the client's URL, sets the method
 * and common parameters, enables output and applies the headers. It then writes the body and calls
 * RestClient.executeRequest. This class sets no Content-Type itself, so one goes out only if the
 * client's headers carry it.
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

class DoPut extends BaseRequest
{
	private static final String	TAG	= "RestClient-DoPut";

	void doPut(RestClient restClient) throws RestException
	{
		try
		{
			URL url = new URL(restClient.getUrl());
			HttpURLConnection conn = getProtocolType(url);

			if (conn != null)
			{
				// specifying the type with setRequestMethod
				conn.setRequestMethod("PUT");
				setUrlConnectionParameters(conn);
				conn.setDoOutput(true);

				setHeaders(conn, restClient.getHeaders());

				// The body comes straight from getJsonBody rather than getMessageToBePosted, so
				// values added with addJsonParam are not sent on a PUT.
				postContent(conn, restClient.getJsonBody());
				postContent(conn, getQuery(restClient.getParams()));

				restClient.executeRequest(conn);
			}
		}
		catch (UnrecoverableKeyException e)
		{
			Log.d(TAG, "Unrecoverable Key Exception");
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.d(TAG, "No Such Algorithm Exception");
			e.printStackTrace();
		}
		catch (KeyManagementException e)
		{
			Log.d(TAG, "Key Management Exception");
			e.printStackTrace();
		}
		catch (KeyStoreException e)
		{
			Log.d(TAG, "Key Store Exception");
			e.printStackTrace();
		}
		catch (ProtocolException e)
		{
			Log.d(TAG, "Protocol Exception");
			e.printStackTrace();
			throw new RestException(2000, "Unknown error occured", restClient.getUrl());
		}
		catch (MalformedURLException e)
		{
			Log.d(TAG, "Malformed URL Exception");
			e.printStackTrace();
			throw new RestException(1025, "Malformed URL Exception", restClient.getUrl());
		}
		catch (IOException ioe)
		{
			// Reached for I/O errors raised before the response is read, such as while opening the
			// connection or writing the body, because executeRequest turns its own I/O errors into
			// RestException.
			Log.d(TAG, "IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
			ioe.printStackTrace();

			// connection timedout
			throw new RestException(1000, "Couldn't connect to the server.", restClient.getUrl());
		}
	}
}
