package com.rv.restclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request's settings and, after execute, its status, headers and body. Response fields
 * are not cleared between calls, so a reused instance can keep an earlier response.
 */
public final class RestClient {

    static final String TAG = "RestClient";
    private List<NameValuePair> mParams;
    private List<NameValuePair> mHeaders;
    private String mJsonBody;
    private String mContentType;
    private String mUrl;
    private String mMessage;
    private String mResponse;
    private InputStream mStreamResponse;
    private ResponseType mResponseType;
    private Context mContext;
    private int mResponseCode;
    private JSONObject mJsonObject;
    private String mUserAgent;
    private CookieStore mCookieStore;
    private Map<String, List<String>> mResponseHeaders;

    /**
     * Stores the user agent and context. The one-argument constructor leaves both null.
     */
    public RestClient(String url, String userAgent, Context context)
            throws ParseException {
        mUserAgent = userAgent;
        initClient(url);
        mContext = context;
    }

    public RestClient(String url) throws ParseException {
        mUrl = url;
        initClient(url);
    }

    /**
     * Defaults: empty params and headers, url-encoded content type, no JSON body, STRING
     * responses.
     */
    private void initClient(String url) throws ParseException {
        mUrl = url;
        mParams = new ArrayList<NameValuePair>();
        mHeaders = new ArrayList<NameValuePair>();
        mContentType = Constants.APPLICATION_URL_ENCODED;
        mJsonBody = null;
        mJsonObject = new JSONObject();
        mResponseType = ResponseType.STRING;
    }

    /**
     * @param responseType the mResponseType to set
     */
    public void setResponseType(ResponseType responseType) {
        mResponseType = responseType;
    }

    /**
     * @param postBodyObj the mJsonBody to set
     * @throws Exception
     */
    public void setJsonBody(Object postBodyObj) throws Exception {
        // Serializes postBodyObj with Jackson. Any mapping failure reaches the caller as an
        // Exception.
        ObjectMapper mapper = new ObjectMapper();
        Writer strWriter = new StringWriter();
        mapper.writeValue(strWriter, postBodyObj);
        mJsonBody = strWriter.toString();
        Log.d("TAG", "Json body" + mJsonBody);
    }

    /**
     * Once any JSON param is added, getMessageToBePosted sends these params instead of the JSON
     * body.
     */
    public void addJsonParam(String key, String value) throws Exception {
        mJsonObject.put(key, value);
    }

    /**
     * @param contentType the mContentType to set
     */
    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * @param url the mUrl to set
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * @return the mResponse
     */
    public String getResponse() {
        return mResponse;
    }

    /**
     * @return the mStreamResponse
     */
    public InputStream getStreamResponse() {
        return mStreamResponse;
    }

    /**
     * @return the mMessage
     */
    public String getErrorMessage() {
        return mMessage;
    }

    /**
     * @return the mResponseCode
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @return the mUrl
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Duplicate names are kept, and each call appends another pair in order.
     */
    public void addParam(String name, String value) {
        mParams.add(new NameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new NameValuePair(name, value));
    }

    /**
     * Execute the RestClient
     *
     * @param method The Http Method
     * @throws RestException
     */
    public void execute(RequestMethod method) throws RestException {
        // A null method makes the enum switch throw NullPointerException.
        switch (method) {
            case GET: {
                DoGet get = new DoGet();
                get.doGet(this);
                break;
            }
            case POST: {
                DoPost post = new DoPost();
                post.doPost(this);
                break;
            }
            case PUT: {
                DoPut put = new DoPut();
                put.doPut(this);
                break;
            }
            case DELETE: {
                DoDelete delete = new DoDelete();
                delete.doDelete(this);
                break;
            }
            default:
                Log.e(TAG, "Unknown request method!!!");
                break;
        }
    }

    /**
     * Connects, records the status and headers, then reads the body. The finally block
     * disconnects, even when a RestException is thrown, unless a STREAM response was stored for
     * the caller to read.
     */
    void executeRequest(HttpURLConnection conn) throws RestException {
        Log.d(TAG, "Going to fetch " + mUrl);
        InputStream inputStream = null;
        try {

            // connecting
            conn.connect();
            // HttpURLConnection returns -1 here when the reply is not valid HTTP.
            mResponseCode = conn.getResponseCode();

            Log.d(TAG, "Response code " + mResponseCode);

            extractResponseHeaders(conn.getHeaderFields());

            // checking for error
            if (mResponseCode >= 400) {
                inputStream = conn.getErrorStream();
            } else {
                inputStream = conn.getInputStream();
            }

            // getErrorStream can return null. mResponse and mStreamResponse then keep their
            // previous values.
            if (inputStream != null) {
                if (mResponseType == ResponseType.STRING) {
                    mResponse = convertToString(inputStream);
                    Log.d(TAG, "Response  " + mResponse);
                } else {
                    mStreamResponse = inputStream;
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "JSON Exception while parsing");
            e.printStackTrace();
            // A parsing error keeps the real HTTP status, while connection failures below use the
            // fixed code 1000.
            throw new RestException(mResponseCode, "Parsing error", mUrl);

        } catch (IOException ioe) {
            Log.d(TAG,
                    "IOException InterruptedIOException " +
                            "(ConnectTimeoutException/SocketTimeoutException ) ");
            ioe.printStackTrace();
            // connection timedout
            throw new RestException(1000, "Couldn't connect to the server.", mUrl);
        } finally {
            Log.d(TAG, "Finally disconnecting connection");
            if (conn != null && (mResponseType != ResponseType.STREAM || inputStream == null)) {
                conn.disconnect();
            }
        }
    }

    public String convertToString(InputStream inputStream)
            throws JSONException, IOException {
        // Always decodes as UTF-8, whatever charset the server declares. readLine drops line
        // breaks, so a body of "a\nb" is returned as "ab".
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        StringBuilder response = new StringBuilder();
        String line;

        while ((line = br.readLine()) != null) {
            response.append(line);
        }

        return response.toString();
    }

    private void extractResponseHeaders(Map<String, List<String>> map) {
        setResponseHeaders(map);
    }

    /**
     * @return the mHeaders mapped with headerfield, value pairs
     */
    public Map<String, List<String>> getResponseHeaders() {
        return mResponseHeaders;
    }

    /**
     * @param responseHeaders the mResponseHeaders to set
     */
    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        mResponseHeaders = responseHeaders;
    }

    /**
     * @return the mParams
     */
    public List<NameValuePair> getParams() {
        return mParams;
    }

    /**
     * @param params the mParams to set
     */
    public void setParams(List<NameValuePair> params) {
        mParams = params;
    }

    /**
     * @return the mHeaders
     */
    public List<NameValuePair> getHeaders() {
        return mHeaders;
    }

    /**
     * @param headers the mHeaders to set
     */
    public void setHeaders(List<NameValuePair> headers) {
        mHeaders = headers;
    }

    /**
     * @return the mContentType
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * @return the mMessage
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * @param message the mMessage to set
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * @param responseCode the mResponseCode to set
     */
    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    /**
     * @return the mUserAgent
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * @param userAgent the mUserAgent to set
     */
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * @return the mResponseType
     */
    public ResponseType getResponseType() {
        return mResponseType;
    }

    /**
     * @param response the mResponse to set
     */
    public void setResponse(String response) {
        mResponse = response;
    }

    /**
     * @return the mJsonBody
     */
    public String getJsonBody() {
        return mJsonBody;
    }

    /**
     * @param jsonBody the mJsonBody to set
     */
    public void setJsonBody(String jsonBody) {
        mJsonBody = jsonBody;
    }

    /**
     * @return the mCookieStore
     */
    public CookieStore getCookieStore() {
        return mCookieStore;
    }

    /**
     * @param cookieStore the mCookieStore to set
     */
    public void setCookieStore(CookieStore cookieStore) {
        mCookieStore = cookieStore;
    }

    /**
     * @return the JSON params if any were added, otherwise the JSON body, or null
     */
    public String getMessageToBePosted() {
        // JSON params take precedence over the JSON body, and an empty body counts as none.
        // Example: after addJsonParam("a","1") this returns {"a":"1"} even if setJsonBody was
        // called.
        String message = null;
        if (mJsonObject.length() > 0) {
            message = mJsonObject.toString();
        } else if (!TextUtils.isEmpty(mJsonBody)) {
            message = mJsonBody;
        }
        return message;
    }

    public enum ResponseType {
        STRING,
        STREAM;
    }

    /**
     * HttpVerbs (GET,POST,PUT,DELETE)
     */
    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
}
