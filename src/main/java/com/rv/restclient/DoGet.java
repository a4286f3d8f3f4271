/*
 * Sends an HTTP GET for a RestClient. When the client has parameters, they go into the query
 * string of the URL. The connection from getProtocolType then gets the common parameters and the
 * client's headers before RestClient.executeRequest connects and stores the response in the
 * client. Parse, encoding, protocol and I/O failures become RestException codes, while key and
 * algorithm failures are only logged.
 */
package com.rv.restclient;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

class DoGet extends BaseRequest
{
	private static final String	TAG	= "RestClient-DoGet";

	public void doGet(RestClient restClient) throws RestException
	{
		try
		{
			URL url = getUrl(restClient);
			HttpURLConnection conn = getProtocolType(url);

			// When getProtocolType yields null, nothing is sent and no exception reaches the
			// caller.
			if (conn != null)
			{

				conn.setRequestMethod("GET");

				setUrlConnectionParameters(conn);
				// Setting Headers
				setHeaders(conn, restClient.getHeaders());

				restClient.executeRequest(conn);
			}
		}
		catch (ProtocolException e)
		{
			// ProtocolException, MalformedURLException and UnsupportedEncodingException all extend
			// IOException, so they must be caught before the IOException handler below, or Java
			// rejects the code.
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
		catch (UnsupportedEncodingException e)
		{
			Log.d(TAG, "Unsupported Encoding Exception");
			e.printStackTrace();
			throw new RestException(1026, "Unsupported Encoding Exception", restClient.getUrl());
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
		catch (IOException ioe)
		{
			Log.d(TAG, "IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
			ioe.printStackTrace();

			// connection timedout
			throw new RestException(1000, "Couldn't connect to the server.", restClient.getUrl());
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
	}

	// Builds the request URL, appending the query string when parameters exist
	private URL getUrl(RestClient restClient) throws MalformedURLException, UnsupportedEncodingException
	{
		URL url;
		// Check for the parameters
		if ((restClient.getParams() != null) && (restClient.getParams().size() > 0))
		{
			// The text from getQuery is joined after a question mark, while a null or empty
			// parameter list leaves the client's URL unchanged.
			url = new URL(restClient.getUrl() + "?" + getQuery(restClient.getParams()));
		}
		else
		{
			url = new URL(restClient.getUrl());
		}
		return url;
	}

}
