package com.talrora.service;

import android.content.Context;

import com.talrora.exception.ErrorHandler;
import com.rv.restclient.RestClient;
import com.rv.restclient.RestException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the communication with the web server for all the API
 * requests. It provides the methods for doPost and doGet method requests.
 */
public class GenericService {
	/**
	 * Kept only so ErrorHandler can map server codes to messages.
	 */
	private Context context;

	public GenericService(Context context) {
		this.context = context;
	}

	/**
	 * @param url
	 *            provides the url to hit, constructs the content type and
	 *            returns a RestClient object
	 * @return returns the restClient object
	 * @throws ParseException
	 */
	public RestClient getRestClient(String url) throws ParseException {
		RestClient restClient = new RestClient(url);
		restClient.setContentType("application/json");
		return restClient;
	}

	/**
	 * This method is responsible for making doPost request through RestClient
	 * 
	 * @param restClient
	 *            provides the RestClient object which does the POST request
	 * @throws UnsupportedEncodingException
	 * @throws RestException
	 * @throws JSONException
	 */
	public void doPost(RestClient restClient)
			throws UnsupportedEncodingException, RestException, JSONException,
			Exception {
		restClient.execute(RestClient.RequestMethod.POST);

		int respCode = restClient.getResponseCode();
		// Any status except 200, even another 2xx, fails here before handleResponse sees the body.
		if (respCode != HttpURLConnection.HTTP_OK) {
			String errMsg = "Couldn't establish a connection with server.";
			throw new RestException(respCode, errMsg, restClient.getUrl());
		}
		handleResponse(restClient);
	}

	/**
	 * This method is responsible for making doGet request through RestClient
	 * 
	 * @param restClient
	 *            provides the RestClient object which does the GET request
	 * @throws UnsupportedEncodingException
	 * @throws RestException
	 * @throws JSONException
	 * @throws Exception
	 */
	public void doGet(RestClient restClient)
			throws UnsupportedEncodingException, RestException, JSONException,
			Exception {
		restClient.execute(RestClient.RequestMethod.GET);

		int respCode = restClient.getResponseCode();
		if (respCode != HttpURLConnection.HTTP_OK) {
			String errMsg = "Couldn't establish a connection with server.";
			throw new RestException(respCode, errMsg, restClient.getUrl());
		}
		handleResponse(restClient);
	}

	/**
	 * This method handles the error message and throws a RestException when
	 * error code and error message is returned from server
	 * 
	 * @param restClient
	 *            provides the executed RestClient holding the entire response
	 * @throws Exception
	 */

	private void handleResponse(RestClient restClient) throws Exception {
		String respStr = restClient.getResponse();
		// Only bodies containing the text "responseCode" are parsed; a null body or one without it
		// counts as success. A matching body that is not a JSON object makes the constructor throw
		// JSONException.
		if (respStr != null && respStr.contains("responseCode")) {
			JSONObject response = new JSONObject(respStr);
			// optInt yields 0 when the key is absent or not numeric, so ErrorHandler then receives
			// 0.
			int errCode = response.optInt("responseCode");
			ErrorHandler errorHandler = new ErrorHandler(errCode, context);
			String errMsg = errorHandler.getErrorMessage();

			// A null message means the code is not treated as an error, so the call returns
			// normally.
			if (errMsg != null) {

				throw new RestException(errCode, errMsg, restClient.getUrl());
			}
		}
	}
}
